/*
 * Ties one ExecPlanReport to the notification service for as long as the module is loaded. boot
 * registers the report as a consumer from a listener that runs once a NotificationRegistrar is
 * available, and release unregisters that same instance if the registrar can still be found.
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
        // Registration is deferred to this listener, so boot does not require the registrar to
        // exist yet.
        ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener()
        {
            public void available()
            {
                NotificationRegistrar notReg = ServiceRegistrar.get().getService(NotificationRegistrar.class);
                notReg.registerConsumer(myReport);
            }
        });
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
                return "Example Vendor";
            }

            public String getVersion()
            {
                return "3.6.0.0";
            }

            public String getBuild()
            {
                return "358";
            }

            public String getCopyright()
            {
                return "(c) Copyright Example Vendor 2011, 2012";
            }
        };
    }

    public void release()
    {
        // Unlike getService, this lookup tolerates an absent registrar, and in that case nothing
        // is unregistered.
        NotificationRegistrar notReg = ServiceRegistrar.get().getServiceOrNull(NotificationRegistrar.class);

        if (null != notReg)
        {
            notReg.unregisterConsumer(myReport);
        }
    }

    /**
     * Created once per module, so release unregisters exactly the consumer boot registered.
     */
    private ExecPlanReport myReport = new ExecPlanReport();
}
