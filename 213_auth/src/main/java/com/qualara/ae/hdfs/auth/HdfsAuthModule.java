/*
 * Registers an HdfsAuth instance as the FileSystemAuth service at boot, but only when the Hadoop
 * configuration built by ConfigUtils reports Kerberos security, and removes that service on
 * release; the descriptor supplies fixed module metadata.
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
		// The HDFS auth service is only needed when Kerberos security is enabled
		boolean isKerberos = HdfsAuthenticator.getInstance().isKerberos(ConfigUtils.buildConfiguration());
		if (isKerberos) {
			ServiceRegistrar.get().registerService(FileSystemAuth.class, new HdfsAuth());
		}
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose getters all return constant strings.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "hdfsauth";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "406";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2011, 2012";
			}
		};
	}

	@Override
	public void release() {
		// The removal runs unconditionally, even when boot skipped registration because Kerberos
		// was off.
		ServiceRegistrar.get().removeService(FileSystemAuth.class);
	}
}
