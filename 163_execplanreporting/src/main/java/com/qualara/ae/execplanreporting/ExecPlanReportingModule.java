/*
 * Registers one report object as a notification consumer while the module is loaded. boot asks the
 * service registrar to call back once the notification registrar is available, then registers the
 * report with it; release looks that registrar up without waiting and unregisters the same report.
 * The descriptor returns fixed identification strings.
 */
package com.qualara.ae.execplanreporting;

import com.qualara.ae.execplanreporting.impl.ExecPlanReport;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

public class ExecPlanReportingModule implements ReleasableModule
{
   public void boot()
   {
      // Registering from the callback lets boot finish before the notification registrar is
      // available.
      ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener(){

         public void available()
         {
            ((NotificationRegistrar)ServiceRegistrar.get().getService(NotificationRegistrar.class)).registerConsumer(myReport);
         }});
   }

   public ModuleDescriptor getModuleDescriptor()
   {
      return new ModuleDescriptor()
      {
         public String getModuleName()
         {
            return "execplanreporting";
         }

         public String getVendor()
         {
            return "IBM";
         }

         public String getVersion()
         {
            return "3.2.3.0";
         }

         public String getBuild()
         {
            return "4";
         }

         public String getCopyright()
         {
            return "(c) Copyright IBM Corp. 2011, 2012";
         }};
   }

   public void release()
   {
      NotificationRegistrar service = (NotificationRegistrar)ServiceRegistrar.get().getServiceOrNull(NotificationRegistrar.class);
      // A null result means no registrar is present, so there is nothing to unregister.
      if(service != null)
         service.unregisterConsumer(myReport);
   }

   /**
    * Created once per module instance and shared by boot and release, so unregistering removes the
    * same object that was registered.
    */
   private ExecPlanReport myReport = new ExecPlanReport();
}
