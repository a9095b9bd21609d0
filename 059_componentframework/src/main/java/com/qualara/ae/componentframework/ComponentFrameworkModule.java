/*
 * Describes the component framework as a module. It keeps no state, and boot does nothing. Each
 * call to getModuleDescriptor returns a new anonymous descriptor whose getters all return fixed
 * string literals.
 */
package com.qualara.ae.componentframework;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

/**
 * The Module for Component Framework
 */
public class ComponentFrameworkModule implements Module {
   /**
    * Constructor
    */
   public ComponentFrameworkModule()
   {
      super();
   }

   /**
    * Called when the module should boot up
    */        
   public void boot()
   {

   }

   /**
    * Returns the module descriptor
    * @return Module descriptor
    */
   public ModuleDescriptor getModuleDescriptor()
   {
      // Builds a new descriptor on every call, so two calls never return the same instance even
      // though their values always match.
      return new ModuleDescriptor()
      {
         public String getModuleName()
         {
            return "componentframework";
         }

         public String getVendor()
         {
            return "Example Vendor";
         }

         public String getVersion()
         {
            return "3.5.0.0";
         }

         public String getBuild()
         {
            // The build is a string, kept apart from the version string.
            return "3";
         }

         public String getCopyright()
         {
            return "(c) Copyright Example Vendor. 2011, 2012";
         }

      };
   }
}
