/*
 * Gives the OSGi activator base a single EsriClientModule, created once per activator and returned
 * on every getModule call.
 */
package com.qualara.ae.mapservices.restclient;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.OSGiModuleActivator;

public class EsriClientActivator extends OSGiModuleActivator {

  private Module myModule = new EsriClientModule();

  protected Module getModule() {
    return myModule;
  }

}
