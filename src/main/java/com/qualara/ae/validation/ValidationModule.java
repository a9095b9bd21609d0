/*
 * Ties the validation service to the module lifecycle. boot registers a new ValidatorProviderImpl
 * in the shared ServiceRegistrar under the ValidatorProvider interface, and release removes that
 * entry. Consumers can only find the provider between those two calls.
 */
package com.qualara.ae.validation;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.validation.impl.ValidatorProviderImpl;
import com.qualara.ae.validationdef.ValidatorProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module responsible for setting up the validation service
 */
public class ValidationModule implements ReleasableModule
{

   /**
    * Each call builds a new provider instance and registers it.
    */
   @Override
   public void boot()
   {
      //Registers a ValidatorProvider implementation with the
      // service registrar
      ServiceRegistrar.get().registerService(
         ValidatorProvider.class, new ValidatorProviderImpl() );
   }

   @Override
   public ModuleDescriptor getModuleDescriptor()
   {
      // A new anonymous descriptor is built on every call, and its getters return fixed strings.
      return new ModuleDescriptor()
      {

         @Override
         public String getModuleName()
         {
            return "validation";
         }

         @Override
         public String getVendor()
         {
            return "Example Vendor";
         }

         @Override
         public String getVersion()
         {
            return "3.6.0.0";
         }

         @Override
         public String getBuild()
         {
            return "358";
         }

         @Override
         public String getCopyright()
         {
            return "(c) Copyright Example Vendor Corp. 2011, 2012";
         }
      };
   }

   /**
    * Removal takes only the interface class as its key.
    */
   @Override
   public void release()
   {
      //unregisters ValidatorProvider from the ServiceRegistrar
      ServiceRegistrar.get().removeService( ValidatorProvider.class );
   }

}
