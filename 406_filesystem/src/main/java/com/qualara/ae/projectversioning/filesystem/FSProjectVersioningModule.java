/*
 * Plugs a file-system implementation of project file resolving and manipulation into the module
 * system. When booted, it creates one ProjectFileManipulatorImpl and registers it with the shared
 * ServiceRegistrar under three interface keys, so lookups by any of them reach the same object.
 * Release removes those three keys. The post-boot hook does nothing.
 */
package com.qualara.ae.projectversioning.filesystem;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.PostBootListener;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.projectversioning.ProjectFileManipulator;
import com.qualara.ae.projectversioning.ProjectFileResolver;
import com.qualara.utilities.services.ServiceRegistrar;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FSProjectVersioningModule implements ReleasableModule, PostBootListener 
{
	private static final Logger log = LogManager.getLogger(FSProjectVersioningModule.class);
	
	public void boot() 
	{
		if(log.isEnabled(Level.DEBUG))
			log.debug("Register file system implementation for project versioning");
		
		ProjectFileManipulatorImpl projectFileManipulator = new ProjectFileManipulatorImpl();
		
		// One implementation serves both resolver interfaces and the manipulator interface
		ServiceRegistrar.get().registerService(ProjectFileResolver.class, projectFileManipulator);
		// The fully qualified name is needed because this ProjectFileResolver shares its simple
		// name with the imported one but is a different interface.
		ServiceRegistrar.get().registerService(com.qualara.ae.pathservice.resolvers.ProjectFileResolver.class, projectFileManipulator);
		ServiceRegistrar.get().registerService(ProjectFileManipulator.class, projectFileManipulator);
		
	}

	public void postBoot() {
	}

	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on each call, and each getter returns a fixed
		// string.
		return new ModuleDescriptor() {
			
			
			public String getModuleName() {
				return "fsprojectversioning";
			}
			
			
			public String getVendor() {
				return "Example Vendor";
			}
			
			
			public String getVersion() {
				return "3.5.0.0";
			}
			
			
			public String getBuild() {
				return "319";
			}
			
			
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
		};
	}


	public void release() 
	{
		// Removes exactly the three keys that boot registered, which undoes boot.
		ServiceRegistrar.get().removeService(com.qualara.ae.pathservice.resolvers.ProjectFileResolver.class);
		ServiceRegistrar.get().removeService(ProjectFileManipulator.class);
		ServiceRegistrar.get().removeService(ProjectFileResolver.class);
	}

}
