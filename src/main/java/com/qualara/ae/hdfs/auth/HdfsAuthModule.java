package com.qualara.ae.hdfs.auth;

import com.qualara.ae.filesystem.FileSystemAuth;
import com.qualara.ae.hadoopcommon.ConfigUtils;
import com.qualara.ae.hadoopcommon.HdfsAuthenticator;
import com.qualara.ae.hdfs.auth.impl.HdfsAuth;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module class that registers the HdfsAuth service (if running in Kerberos security mode)
 */
public class HdfsAuthModule implements ReleasableModule {

	/* (non-Javadoc)
	 * @see com.qualara.ae.module.Module#boot()
	 */
	@Override
	public void boot() {
		// Check if we are running in Kerberos mode, if so, then register the HdfsAuth service
		if (HdfsAuthenticator.getInstance().isKerberos(ConfigUtils.buildConfiguration()))
			ServiceRegistrar.get().registerService(FileSystemAuth.class, new HdfsAuth());
	}

	/* (non-Javadoc)
	 * @see com.qualara.ae.module.Module#getModuleDescriptor()
	 */
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new descriptor object holding the same fixed strings, so nothing
		// here depends on boot or on whether Kerberos mode was detected.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				// This name is reported even when boot registered no service, because registration
				// depends only on the Kerberos check.
				return "hdfsauth";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "3.6.0.0";
			}

			@Override
			public String getBuild() {
				return "29";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2011, 2012";
			}
		};
	}

	/* (non-Javadoc)
	 * @see com.qualara.ae.module.ReleasableModule#release()
	 */
	@Override
	public void release() {
		// Remove the HdfsAuth service from the Service Registrar
		ServiceRegistrar.get().removeService(FileSystemAuth.class);
	}

}
