/*
 * Ties one report object to the notification service for the module's lifetime. The constructor
 * creates the report, boot registers a listener that adds the report as a notification consumer
 * once the registrar service becomes available, and release removes it again if that service
 * exists. The descriptor only returns fixed identifying strings.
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
     * The same instance is registered in boot and unregistered in release, so replacing it in
     * between would leave the first one registered.
     */
    private ExecPlanReport myReport;

    public ExecPlanReportingModule()
    {
        myReport = new ExecPlanReport();
    }

    @Override
    public void boot()
    {
        // wire up to allow the module to see notifications if they exist
        ServiceRegistrar.get().onService( NotificationRegistrar.class, new ServiceRegistrar.ServiceListener()
        {

            // The registrar is looked up and cast only when this callback fires, so registration
            // waits until the service exists.
            public void available()
            {
                ( ( NotificationRegistrar ) ServiceRegistrar.get().getService( NotificationRegistrar.class ) ).registerConsumer( myReport );
            }

        } );
    }

    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        // A new anonymous descriptor is built on each call, and it holds only constant values.
        return new ModuleDescriptor()
        {

            @Override
            public String getModuleName()
            {
                return "execplanreporting";
            }

            @Override
            public String getVendor()
            {
                return "Example Corp";
            }

            @Override
            public String getVersion()
            {
                return "3.1.0.0";
            }

            @Override
            public String getBuild()
            {
                return "130";
            }

            @Override
            public String getCopyright()
            {
                return "(c) Copyright Example Corp. 2011, 2012";
            }
        };
    }

    public void release()
    {
        // The null-returning lookup lets release finish when the notification service never
        // appeared, and in that case there is nothing to unregister.
        NotificationRegistrar nreg = ( NotificationRegistrar ) ServiceRegistrar.get().getServiceOrNull( NotificationRegistrar.class );
        if ( nreg != null )
        {
            nreg.unregisterConsumer( myReport );
        }

    }
}
