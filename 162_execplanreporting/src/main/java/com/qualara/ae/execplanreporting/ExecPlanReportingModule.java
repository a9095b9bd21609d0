/*
 * Boots and releases a module that makes one report object a consumer of notifications. On boot it
 * asks the service registrar to call back once a NotificationRegistrar service is available, and
 * then registers the report with it. On release it looks the registrar up without requiring it,
 * and unregisters the same report only if the service is present.
 */
package com.qualara.ae.execplanreporting;

import com.qualara.ae.execplanreporting.impl.ExecPlanReport;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * This class is responsible for booting and releasing the execplanreporting module.
 */
public class ExecPlanReportingModule implements ReleasableModule {
    /**
     * One report per module instance, and the same reference goes to both register and unregister
     * so the registrar can match the consumer.
     */
    private ExecPlanReport myReport  = new ExecPlanReport();

    public void boot() {
        // Registration waits on a listener, so boot succeeds even before the notification service
        // exists; available() then fetches the service as present.
        ServiceRegistrar.get().onService(NotificationRegistrar.class,
                                         new ServiceRegistrar.ServiceListener() {
                                             @Override
                                             public void available() {
                                                 ( (NotificationRegistrar) ServiceRegistrar.get().getService(
                                                     NotificationRegistrar.class ) ).registerConsumer( myReport );
                                             }
                                         } );

    }

    public ModuleDescriptor getModuleDescriptor() {
        // Builds a new descriptor on each call, with constant values.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "execplanreporting";
            }

            public String getVendor() {
                return "IBM";
            }

            public String getVersion() {
                return "2.1.0.1";
            }

            public String getBuild() {
                return "151";
            }

            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2011, 2012";
            }
        };
    }

    public void release() {
        // The OrNull lookup tolerates a notification service that is already gone at release, and
        // then there is nothing to unregister from.
        NotificationRegistrar notifReg = (NotificationRegistrar) ServiceRegistrar.get().getServiceOrNull(
            NotificationRegistrar.class );
        if( notifReg != null ) {
            notifReg.unregisterConsumer( myReport );
        }
    }

}
