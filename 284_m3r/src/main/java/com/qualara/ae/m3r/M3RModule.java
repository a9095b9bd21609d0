/*
 * Plugs the "m3r" map/reduce runner and its input-split builders into the shared service registry,
 * and starts the X10 engine. boot waits for a MapReduceRegistrar service and only then registers a
 * builder that makes job runners. It also publishes a split-builder registrar keyed by
 * location-info class name, starts the engine with a configured thread count, and registers the
 * module itself last. release undoes this work: it removes the module and split registrar
 * services, stops the engine and unregisters the runner by name. close only stops the engine.
 */
package com.qualara.ae.m3r;

import com.ibm.m3r.java.impl.X10Engine;
import com.qualara.ae.geo.datareadprovider.reader.GeoLocInfo;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.sharedobjectmodel.locations.CompositeLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.ModelLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelLocInfo;
import com.qualara.ae.transform.sql.reader.SqlLocInfo;
import com.qualara.mapreduce.MapReduceRegistrar;
import com.qualara.mapreduce.job.JobRunner;
import com.qualara.mapreduce.job.JobRunnerBuilder;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.Closeable;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class M3RModule implements ReleasableModule, Closeable {

  private static Logger log = Logger.getLogger(M3RModule.class);
  
  public void boot() {
    
    // register the m3r job runner once the map reduce registrar becomes available
    ServiceRegistrar.get().onService(MapReduceRegistrar.class, new ServiceRegistrar.ServiceListener() {
      // The registrar is looked up inside the listener rather than at boot time, because the
      // listener exists for the case where that service is not yet registered.
      public void available() {
        ((MapReduceRegistrar)
            ServiceRegistrar.get().getService(MapReduceRegistrar.class)).registerMapReduceRunner(new JobRunnerBuilder() {
              
              @Override
              public JobRunner build() {
                // Each build call creates a new M3RJobRunner, so runners are not shared between
                // jobs.
                return new M3RJobRunner();
              }
              
              @Override
              public String getName() {
                // release passes this same name to unRegisterMapReduceRunner, so the two strings
                // must stay equal.
                return "m3r";
              }
            });
       
      }    
    });
    
    // now set up the registrar for various input splits so we can set one up based on
    // loc info
    ServiceRegistrar.get().registerService(M3RInputSplitBuilderRegistrar.class, new M3RInputSplitBuilderRegistrar());
    M3RInputSplitBuilderRegistrar splitRegistrar =
        ServiceRegistrar.get().getService(M3RInputSplitBuilderRegistrar.class);
    
    // Keys are class-name strings, so each location-info type resolves to the one builder chosen
    // here.
    splitRegistrar.register(FileLocInfo.class.getName(), new M3RFileSplit());
    splitRegistrar.register(ModelLocInfo.class.getName(), new M3RModelInputSplit());
    splitRegistrar.register(SqlLocInfo.class.getName(), new M3RSqlInputSplitBuilder());
    splitRegistrar.register(CompositeLocInfo.class.getName(), new M3RCompositeInputSplitBuilder());
    splitRegistrar
        .register(RecordChannelLocInfo.class.getName(), new RecordChannelInputSplitBuilder(true));
    splitRegistrar.register(GeoLocInfo.class.getName(), new M3RGeometrySplit());
    
    // Logs the raw X10_NTHREADS environment value, which is null when unset; it is separate from
    // the thread count configured below.
    if(log.isEnabledFor(Level.INFO)) log.info("X10_NTHREADS " + System.getenv().get("X10_NTHREADS"));
    
    X10Engine.start();
    // The per-place thread count is set after start and comes from "mmr.threads", defaulting to 2
    // when that setting is absent.
    X10Engine.getEngine().setNativeThreadsPerPlace(Config.getInt("mmr.threads", 2));
    
    // The module is registered last, so it becomes visible as a service only after the split
    // builders and the engine are set up.
    ServiceRegistrar.get().registerService(M3RModule.class, this);
  }
  
  @Override
  public ModuleDescriptor getModuleDescriptor() {

    return new ModuleDescriptor() {
      
      @Override
      public String getModuleName() {
        return "m3rmapreduce";
      }
      
      @Override
      public String getVendor() {
        return "IBM";
      }
      
      @Override
      public String getVersion() {
        return "2.0.0.0";
      }
      
      @Override
      public String getBuild() {
        return "430";
      }
      
      @Override
      public String getCopyright() {
        return "(c) Copyright IBM Corp. 2012";
      }
    };
  }
  
  @Override
  public void close() throws IOException {
    // close leaves every service registration in place; release performs the full teardown.
    X10Engine.stop();
  }
  
  /** {@inheritDoc} */
  @Override
  public void release() {
    ServiceRegistrar.get().removeService(M3RModule.class);
    X10Engine.stop();
    
    ServiceRegistrar.get().removeService(M3RInputSplitBuilderRegistrar.class);
    // getServiceOrNull is used because the map/reduce registrar may be absent at release time, and
    // then there is no runner to unregister.
    MapReduceRegistrar mrService =
        ServiceRegistrar.get().getServiceOrNull(MapReduceRegistrar.class);
    if(mrService != null) {
      mrService.unRegisterMapReduceRunner("m3r");
    }
  }
}
