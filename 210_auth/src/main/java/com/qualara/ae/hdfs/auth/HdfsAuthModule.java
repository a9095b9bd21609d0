/*
 * Registers an HdfsAuth as the FileSystemAuth service at boot, but only when the built Hadoop
 * configuration uses Kerberos; release removes that service type again.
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
		HdfsAuthenticator auth = HdfsAuthenticator.getInstance();
		// With any other authentication mode, nothing is registered here.
		if (auth.isKerberos(ConfigUtils.buildConfiguration()))
			ServiceRegistrar.get().registerService(FileSystemAuth.class,
					new HdfsAuth());
	}

	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, and every getter returns a fixed literal.
		return new ModuleDescriptor() {

			public String getBuild() {
				return "101";
			}

			public String getCopyright() {
				return "(c) Copyright Sample Vendor 2011, 2012";
			}

			public String getModuleName() {
				return "hdfsauth";
			}

			public String getVendor() {
				return "Sample Vendor";
			}

			public String getVersion() {
				return "3.5.0.0";
			}
		};
	}

	@Override
	public void release() {
		// Removal is keyed by service type and runs even when boot registered nothing.
		ServiceRegistrar.get().removeService(FileSystemAuth.class);
	}

}
