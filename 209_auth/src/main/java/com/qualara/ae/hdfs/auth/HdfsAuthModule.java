/*
 * Registers an HDFS-backed FileSystemAuth service at boot, but only when the Hadoop configuration
 * built by ConfigUtils uses Kerberos, and removes the FileSystemAuth registration on release.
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

	public void boot() {
		HdfsAuthenticator ha = HdfsAuthenticator.getInstance();
		// The configuration is rebuilt on each boot; if Kerberos is not in use, nothing is
		// registered.
		if(ha.isKerberos(ConfigUtils.buildConfiguration()))
			ServiceRegistrar.get().registerService(FileSystemAuth.class, new HdfsAuth());
	}

	public ModuleDescriptor getModuleDescriptor() 
	{
		// Each call returns a new anonymous descriptor whose values are all fixed constants.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "hdfsauth";
			}

			public String getVendor() {
				return "Sample Vendor";
			}

			public String getVersion() {
				return "3.5.0.0";
			}

			public String getBuild() {
				return "3";
			}

			public String getCopyright() {
				return "(c) Copyright Sample Vendor 2011, 2012";
			}

		};
	}

	public void release() {
		// Removes by service type alone, whether or not boot registered one.
		ServiceRegistrar.get().removeService(FileSystemAuth.class);
	}
}
