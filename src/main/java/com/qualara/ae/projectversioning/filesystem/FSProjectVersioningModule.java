/*
 * Module lifecycle hooks for the file system project versioning. Boot creates a single
 * ProjectFileManipulatorImpl and registers it under three service keys: two ProjectFileResolver
 * interfaces from different packages, plus ProjectFileManipulator. Release removes the same three
 * keys before stopping the cleanup thread. The descriptor reports constant identifying strings.
 */
package com.qualara.ae.projectversioning.filesystem;

import com.qualara.ae.client.impl.ProjectFileCleanupManager;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.PostBootListener;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.projectversioning.ProjectFileManipulator;
import com.qualara.ae.projectversioning.ProjectFileResolver;
import com.qualara.utilities.services.ServiceRegistrar;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Publishes the file system implementation of project versioning through the service registrar at
 * boot; postBoot has nothing to do; release also stops the project cleanup thread its commits start.
 */
public class FSProjectVersioningModule
  implements ReleasableModule, PostBootListener {
  /**
   * Used only for the debug message in boot.
   */
  private static final Logger log = LogManager.getLogger(FSProjectVersioningModule.class);

  @Override
  public void boot() {
    if (log.isEnabled(Level.DEBUG)) {
      log.debug("Register file system implementation for project versioning"); //$NON-NLS-1$
    }

    // One shared instance, so lookups under any of the three keys return the same object and
    // state.
    ProjectFileManipulatorImpl projectFileManipulator = new ProjectFileManipulatorImpl();
    ServiceRegistrar.get().registerService(ProjectFileResolver.class, projectFileManipulator);
    // Fully qualified because the simple name ProjectFileResolver already refers to the imported
    // interface from the projectversioning package.
    ServiceRegistrar.get().registerService(com.qualara.ae.pathservice.resolvers.ProjectFileResolver.class,
      projectFileManipulator);
    ServiceRegistrar.get().registerService(ProjectFileManipulator.class, projectFileManipulator);
  }

  @Override
  public void postBoot() {
  }

  @Override
  public ModuleDescriptor getModuleDescriptor() {
    // A new anonymous descriptor is built on each call; every getter returns a fixed literal.
    return new ModuleDescriptor() {

      @Override
      public String getModuleName() {
        return "fsprojectversioning"; //$NON-NLS-1$
      }

      @Override
      public String getVendor() {
        return "Acme"; //$NON-NLS-1$
      }

      @Override
      public String getVersion() {
        return "3.5.0.0"; //$NON-NLS-1$
      }

      @Override
      public String getBuild() {
        return "3"; //$NON-NLS-1$
      }

      @Override
      public String getCopyright() {
        return "(c) Copyright Acme Corp. 2012"; //$NON-NLS-1$
      }

    };
  }

  @Override
  public void release() {
    // These removals mirror the registrations in boot key for key; a key added there without a
    // matching removal here would remain registered after release.
    ServiceRegistrar.get().removeService(ProjectFileResolver.class);
    ServiceRegistrar.get().removeService(com.qualara.ae.pathservice.resolvers.ProjectFileResolver.class);
    ServiceRegistrar.get().removeService(ProjectFileManipulator.class);
    ProjectFileCleanupManager.stopCleanupThread();
  }

}
