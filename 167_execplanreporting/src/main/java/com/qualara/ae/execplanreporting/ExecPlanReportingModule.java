/*
 * Plugs an ExecPlanReport into the notification system as a consumer for the lifetime of the
 * module. The report is created once in the constructor. Boot asks to be told when the
 * NotificationRegistrar service is available and registers the report then. Release unregisters
 * the same instance if the service can still be found.
 */
package com.qualara.ae.execplanreporting;

import com.qualara.ae.execplanreporting.impl.ExecPlanReport;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

public class ExecPlanReportingModule implements ReleasableModule
{
    /**
     * The single report instance shared by boot and release, so release unregisters exactly the
     * object that was registered.
     */
    private ExecPlanReport myReport;

    public ExecPlanReportingModule(){
        myReport = new ExecPlanReport();
    }

    @Override
    public void boot() {
        // Registration happens in the listener's available callback rather than directly in boot,
        // so it runs once the registrar is offered.
        ServiceRegistrar.get().onService(NotificationRegistrar.class, new ServiceRegistrar.ServiceListener(){

            @Override
            public void available() {
                NotificationRegistrar notificationRepository = ServiceRegistrar.get().getService(NotificationRegistrar.class);
                notificationRepository.registerConsumer(myReport);
            }
        });
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor that returns fixed identity strings.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                return "execplanreporting";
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
                return "101";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2011, 2012";
            }
        };
    }

    @Override
    public void release() {
        // Uses the lookup that can return null; when no registrar is found, nothing is
        // unregistered.
        NotificationRegistrar notificationRepository = ServiceRegistrar.get().getServiceOrNull(NotificationRegistrar.class);
        if (notificationRepository != null) {
            notificationRepository.unregisterConsumer(myReport);
        }
    }
}
