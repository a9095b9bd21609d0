/*
 * Registers an HdfsAuth as the FileSystemAuth service when the module boots, but only if the
 * Hadoop configuration says Kerberos is in use. On release, the module removes that service
 * registration again. The descriptor returns fixed identifying strings.
 */
package com.qualara.ae.hdfs.auth;

import com.qualara.ae.filesystem.FileSystemAuth;
import com.qualara.ae.hadoopcommon.ConfigUtils;
import com.qualara.ae.hadoopcommon.HdfsAuthenticator;
import com.qualara.ae.hdfs.auth.impl.HdfsAuth;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class HdfsAuthModule implements ReleasableModule {

    @Override
	public void boot() {
        // A new configuration is built on each boot call; when Kerberos is off, this module leaves
        // no FileSystemAuth service registered.
        if (HdfsAuthenticator.getInstance().isKerberos(ConfigUtils.buildConfiguration())) {
            ServiceRegistrar.get().registerService(FileSystemAuth.class, new HdfsAuth());
        }
    }


    @Override
	public ModuleDescriptor getModuleDescriptor() {
        return new ModuleDescriptor() {

            @Override
			public String getModuleName() {
                return "hdfsauth";
            }

            @Override
			public String getVendor() {
                return "Acme Software";
            }

            @Override
			public String getVersion() {
                return "3.6.0.0";
            }

            @Override
			public String getBuild() {
                return "39";
            }

            @Override
			public String getCopyright() {
                return "(c) Copyright Acme Software 2011, 2012";
            }
        };
    }

    @Override
	public void release() {
        // Removal runs even when boot skipped registration.
        ServiceRegistrar.get().removeService(FileSystemAuth.class);
    }
}
