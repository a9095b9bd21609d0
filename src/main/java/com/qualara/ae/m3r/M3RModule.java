/*
 * Plugs the M3R engine into the module system. boot registers a runner factory with the map-reduce
 * registry once that registry becomes available. It also registers a split-builder registry keyed
 * by location class name, starts the engine with the configured threads per place, and registers
 * the module itself. release undoes these steps, while close only stops the engine.
 */
package com.qualara.ae.m3r;

import com.ibm.m3r.java.impl.X10Engine;
import com.qualara.ae.geo.datareadprovider.reader.GeoLocInfo;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orcinput.ORCFileLocInfo;
import com.qualara.ae.orcinput.split.OrcInputSplitBuilder;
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

public class M3RModule implements ReleasableModule, Closeable
{
	private static Logger log = Logger.getLogger(M3RModule.class);

	@Override
	public void boot()
	{
		// Deferred through a listener, so boot also works when the map-reduce registry appears
		// later.
		ServiceRegistrar.get().onService(MapReduceRegistrar.class, new ServiceRegistrar.ServiceListener()
		{
			@Override
			public void available()
			{
				MapReduceRegistrar service = (MapReduceRegistrar)ServiceRegistrar.get().getService(MapReduceRegistrar.class);
				service.registerMapReduceRunner(new JobRunnerBuilder()
				{
					@Override
					public JobRunner build()
					{
						// Each build returns a new runner, so the per-run fields of M3RJobRunner
						// are not shared between built runners.
						return new M3RJobRunner();
					}

					@Override
					public String getName()
					{
						// Must match the name passed to unRegisterMapReduceRunner in release.
						return "m3r";
					}
				});
			}
		});

		ServiceRegistrar.get().registerService(M3RInputSplitBuilderRegistrar.class, new M3RInputSplitBuilderRegistrar());
		// Read back from the registry, so the builders go into the instance the registry now
		// holds.
		M3RInputSplitBuilderRegistrar splitBuilders = (M3RInputSplitBuilderRegistrar) ServiceRegistrar.get().getService(M3RInputSplitBuilderRegistrar.class);

		// Builders are looked up by the fully qualified class name of the location's LocInfo.
		splitBuilders.register(FileLocInfo.class.getName(), new M3RFileSplit());
		splitBuilders.register(ModelLocInfo.class.getName(), new M3RModelInputSplit());
		splitBuilders.register(SqlLocInfo.class.getName(), new M3RSqlInputSplitBuilder());
		splitBuilders.register(CompositeLocInfo.class.getName(), new M3RCompositeInputSplitBuilder());
		// true turns on the freshIterators strategy in the demux step.
		splitBuilders.register(RecordChannelLocInfo.class.getName(), new RecordChannelInputSplitBuilder(true));
		splitBuilders.register(GeoLocInfo.class.getName(), new M3RGeometrySplit());
		// ORC files (e.g. a Hive query's export): a split per file, read by the split's OrcRecordReader
		splitBuilders.register(ORCFileLocInfo.class.getName(), OrcInputSplitBuilder.getDefault()::getInputSplits);

		if (log.isEnabledFor(Level.INFO))
			log.info("X10_NTHREADS " + System.getenv().get("X10_NTHREADS"));

		X10Engine.start();
		// With mmr.threads unset, 2 native threads per place are used.
		X10Engine.getEngine().setNativeThreadsPerPlace(Config.getInt("mmr.threads", 2));

		ServiceRegistrar.get().registerService(M3RModule.class, this);
	}

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		return new ModuleDescriptor()
		{
			@Override
			public String getModuleName()
			{
				return "m3rmapreduce";
			}

			@Override
			public String getVendor()
			{
				return "IBM";
			}

			@Override
			public String getVersion()
			{
				return "2.0.0.1";
			}

			@Override
			public String getBuild()
			{
				return "46";
			}

			@Override
			public String getCopyright()
			{
				return "(c) Copyright IBM Corp. 2012";
			}
		};
	}

	@Override
	public void close() throws IOException
	{
		X10Engine.stop();
	}

	@Override
	public void release()
	{
		// The module leaves the registry before the engine stops; the runner is unregistered only
		// if the map-reduce registry is still present.
		ServiceRegistrar.get().removeService(M3RModule.class);
		X10Engine.stop();

		ServiceRegistrar.get().removeService(M3RInputSplitBuilderRegistrar.class);
		MapReduceRegistrar mrService = (MapReduceRegistrar)ServiceRegistrar.get().getServiceOrNull(MapReduceRegistrar.class);
		if (mrService != null)
		{
			mrService.unRegisterMapReduceRunner("m3r");
		}
	}
}
