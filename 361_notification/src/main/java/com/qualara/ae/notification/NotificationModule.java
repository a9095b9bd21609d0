/*
 * Boots the notification module by registering one producer object under both the producer and
 * registrar service interfaces and then starting it; release closes that object and removes both
 * registrations. The descriptor reports fixed identity strings.
 */
package com.qualara.ae.notification;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.impl.NotificationProducerImpl;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Notification module boot.
 */
public class NotificationModule implements ReleasableModule
{
   /**
    * One instance, created with the module, backs both service registrations, so code looking up
    * either interface reaches the same object.
    */
   private NotificationProducerImpl producer = new NotificationProducerImpl();

   /**
    * Constructor
    */
   public NotificationModule()
   {
   }

   public void boot()
   {
      ServiceRegistrar.get().registerService(NotificationProducer.class, producer);
      ServiceRegistrar.get().registerService(NotificationRegistrar.class, producer);
      producer.start();
   }

   public ModuleDescriptor getModuleDescriptor()
   {
      // Each call builds a new anonymous descriptor whose values never change.
      return new ModuleDescriptor()
      {
         public String getModuleName()
         {
            return "notification";
         }

         public String getVendor()
         {
            return "Acme";
         }

         public String getVersion()
         {
            return "2.0.0.1";
         }

         public String getBuild()
         {
            return "46";
         }

         public String getCopyright()
         {
            return "(c) Copyright Acme 2011, 2012";
         }
      };
   }

   public void release()
   {
      producer.close();
      ServiceRegistrar.get().removeService(NotificationProducer.class);
      ServiceRegistrar.get().removeService(NotificationRegistrar.class);
   }
}
