/*
 * Supplies the OSGi module base class with the notification module, created once with the
 * activator and returned on every getModule call.
 */
package com.qualara.ae.notification;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.OSGiModuleActivator;

/**
 * This is the activator for the notification module.
 *
 */
public class NotificationActivator extends OSGiModuleActivator {

    // Fields --------------------------------------------------------------------------------------------------------
    private Module myModule = new NotificationModule();

    @Override
    protected Module getModule() {
        return this.myModule;
    }

}
