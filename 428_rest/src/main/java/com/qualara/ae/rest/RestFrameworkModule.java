/*
 * Plugs the REST layer into the module system. boot registers comet, remote transport and rule
 * dispatcher services with the shared registrar returned by ServiceRegistrar.get(), then waits for
 * the dispatcher to become available and attaches one Comet executor to it. release unregisters
 * those same three services.
 */
package com.qualara.ae.rest;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.rest.comet.CometServiceImpl;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.rest.executors.Comet;
import com.qualara.ae.websocket.messaging.RemoteAnalyticApiTransportServiceImpl;
import com.qualara.utilities.services.ServiceRegistrar;

public class RestFrameworkModule implements ReleasableModule
{
  /**
   * Created along with the module, so every time the listener in boot fires it hands the
   * dispatcher this same executor instance.
   */
  private RequestExecutor comet = new Comet();

  @Override
  public void boot()
  {
    ServiceRegistrar.get().registerService(CometService.class, new CometServiceImpl());
    ServiceRegistrar.get().registerService(RemoteAnalyticApiTransportService.class, new RemoteAnalyticApiTransportServiceImpl());
    ServiceRegistrar.get().registerService(RuleDispatcher.class, new ReqDispatcher());
    // Attach the comet executor once the dispatcher service is available
    ServiceRegistrar.get().onService(RuleDispatcher.class,
    new ServiceRegistrar.ServiceListener() {
      // Runs once the registrar reports a RuleDispatcher. The service is looked up again here
      // rather than reusing the ReqDispatcher built above, so whichever instance the registrar
      // holds is the one that gets the executor.
      public void available()
      {
        ((RuleDispatcher)ServiceRegistrar.get().getService(RuleDispatcher.class)).addExecutors(comet);
      }
    });
  }

  @Override
  public ModuleDescriptor getModuleDescriptor()
  {
    // Builds a new anonymous descriptor on each call; it only returns fixed strings that identify
    // this module.
    return new ModuleDescriptor() {

      @Override
      public String getModuleName()
      {
        return "restframework";
      }

      @Override
      public String getVendor()
      {
        return "Example Corp";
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
        return "(c) Copyright Example Corp. 2011, 2012";
      }
    };
  }

  @Override
  public void release()
  {
    // Unregisters the three services that boot added.
    ServiceRegistrar.get().removeService(RemoteAnalyticApiTransportService.class);
    ServiceRegistrar.get().removeService(CometService.class);
    ServiceRegistrar.get().removeService(RuleDispatcher.class);
    RuleDispatcher dispatcher = (RuleDispatcher)ServiceRegistrar.get().getServiceOrNull(RuleDispatcher.class);
    if (dispatcher != null) {
      dispatcher.addExecutors(comet);
    }
  }
}
