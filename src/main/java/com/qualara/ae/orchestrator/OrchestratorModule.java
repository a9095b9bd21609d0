/*
 * Publishes the orchestrator's services in the process-wide ServiceRegistrar and takes them down
 * again, following a three-step life cycle of boot, postBoot and release. boot fills a registrar
 * the module owns with the two shells it built in its constructor, then registers that registrar
 * and twelve more services, each under its interface class. postBoot looks up the AnalyticEngine
 * that boot registered and initialises it, so it must run after boot. release empties the shell
 * registrar, closes the engine, and then removes all thirteen keys that boot added.
 */
package com.qualara.ae.orchestrator;

import com.qualara.ae.executionshelldef.ExecutionShellRegistrar;
import com.qualara.ae.filesystem.NamedFileSystemProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.PostBootListener;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.DefaultInputLocInfoReader;
import com.qualara.ae.orchestrator.engine.definitions.AnalyticEngineConfig;
import com.qualara.ae.orchestrator.engine.impl.DatabaseMetaServiceImpl;
import com.qualara.ae.orchestrator.engine.impl.NamedFileSystemProviderImpl;
import com.qualara.ae.orchestrator.mapreduce.MapReduceRegistrarImpl;
import com.qualara.ae.orchestrator.mapreduce.MapReduceSelectorImpl;
import com.qualara.ae.orchestrator.reader.DataReadOptimizerService;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.orchestrator.reader.impl.DataReadOptimizerServiceImpl;
import com.qualara.ae.orchestrator.reader.impl.DataReadProviderServiceImpl;
import com.qualara.ae.orchestrator.resume.ResumeService;
import com.qualara.ae.orchestrator.resume.impl.ResumeServiceImpl;
import com.qualara.ae.orchestrator.security.impl.SecurityServiceImpl;
import com.qualara.ae.orchestrator.shell.director.DirectorControllerShell;
import com.qualara.ae.orchestrator.shell.impl.ExecutionShellRegistrarImpl;
import com.qualara.ae.orchestrator.shell.local.LocalExecutionShell;
import com.qualara.ae.security.SecurityService;
import com.qualara.ae.sharedobjectmodel.services.DatabaseMetaService;
import com.qualara.mapreduce.MapReduceRegistrar;
import com.qualara.mapreduce.MapReduceSelector;
import com.qualara.mapreduce.hadoop.job.HadoopInputSplitBuilderRegistrar;
import com.qualara.pushback.PushBackRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Registers the orchestrator's execution shells and engine services with the global
 * ServiceRegistrar on boot, and takes them down again on release.
 */
public class OrchestratorModule implements ReleasableModule, PostBootListener {

	/**
	 * Static, so every instance of the module logs through one category named after this class.
	 */
	private final static Logger log = Logger.getLogger(OrchestratorModule.class);

	/**
	 * Held in a field rather than built inside boot, so release can unregister the shells from the
	 * same registrar object that boot published.
	 */
	private ExecutionShellRegistrar envRegistrar = new ExecutionShellRegistrarImpl();
	/**
	 * Kept as a field, but only boot uses it. The other services are created inline, so the module
	 * keeps no reference to them and can remove them only by key.
	 */
	private MapReduceRegistrar mapReduceRegistrar = new MapReduceRegistrarImpl();

	/**
	 * Neither shell is ever reassigned after the constructor. Because the same two instances are
	 * used for registering and unregistering, a call to unRegisterShell matches what registerShell
	 * added.
	 */
	private LocalExecutionShell localShell;
	private DirectorControllerShell directorShell;

	/**
	 * The shells are created once here so that release unregisters the same instances boot
	 * registered.
	 */
	public OrchestratorModule() {
		localShell = new LocalExecutionShell();
        directorShell = new DirectorControllerShell();
	}

	/**
	 * Must run before postBoot and release. Both of those look up AnalyticEngine, which exists in
	 * the registrar only after this method has added it.
	 */
	@Override
	public void boot() {
		// Both shells are added before the registrar is published, so any lookup of
		// ExecutionShellRegistrar already sees them.
		envRegistrar.registerShell(localShell);
		envRegistrar.registerShell(directorShell);
		if (log.isEnabledFor(Level.DEBUG))
			log.debug("Register local environment");
		ServiceRegistrar.get().registerService(ExecutionShellRegistrar.class, envRegistrar);

		// Every service is keyed by its interface class, and release removes entries by that same
		// key.
		ServiceRegistrar.get().registerService(PushBackRegistrar.class, new PushBackRegistrar());
		ServiceRegistrar.get().registerService(MapReduceRegistrar.class, mapReduceRegistrar);
		ServiceRegistrar.get().registerService(MapReduceSelector.class, new MapReduceSelectorImpl());
		ServiceRegistrar.get().registerService(HadoopInputSplitBuilderRegistrar.class, new HadoopInputSplitBuilderRegistrar());
		// A new, uninitialised engine is registered here. It does no work until postBoot calls
		// init on this same instance.
		ServiceRegistrar.get().registerService(AnalyticEngine.class, new AnalyticEngine());

		ServiceRegistrar.get().registerService(DataReadProviderService.class, new DataReadProviderServiceImpl());
		ServiceRegistrar.get().registerService(DataReadOptimizerService.class, new DataReadOptimizerServiceImpl());
		ServiceRegistrar.get().registerService(DefaultInputLocInfoReader.class, new DefaultInputLocInfoReader());
		
		ServiceRegistrar.get().registerService(NamedFileSystemProvider.class, new NamedFileSystemProviderImpl());
		ServiceRegistrar.get().registerService(DatabaseMetaService.class, new DatabaseMetaServiceImpl());
		
		ServiceRegistrar.get().registerService(ResumeService.class, new ResumeServiceImpl());
		
		ServiceRegistrar.get().registerService(SecurityService.class, new SecurityServiceImpl());
	}

	/**
	 * Relies on boot having already registered the engine, since the cast result is used directly.
	 * The anonymous config overrides nothing, so init gets only the values that
	 * AnalyticEngineConfig itself supplies.
	 */
	@Override
	public void postBoot() {
		// Nothing else starts the engine: its pool is built here, from the settings.
		((AnalyticEngine) ServiceRegistrar.get().getService(AnalyticEngine.class)).init(new AnalyticEngineConfig() {
		});
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new descriptor object is built on every call, with fixed values.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "orchestrator";
			}

			@Override
			public String getVendor() {
				return "Example Corp";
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
				return "(c) Copyright Example Corp. 2011, 2012";
			}
		};
	}

	/**
	 * Assumes boot and postBoot ran before it. The engine lookup and close come before the removal
	 * loop because the engine is needed while still registered.
	 */
	@Override
	public void release() {
		// The shells leave the registrar while it is still published. A caller already holding the
		// ExecutionShellRegistrar then finds it without these shells instead of with stale ones.
		envRegistrar.unRegisterShell(localShell);
		envRegistrar.unRegisterShell(directorShell);
		if (log.isEnabledFor(Level.DEBUG))
			log.debug("Unregister local environment");
		
		// The engine is fetched and closed while it is still registered, because after
		// removeService it can no longer be looked up.
		AnalyticEngine ae = (AnalyticEngine)ServiceRegistrar.get().getService(AnalyticEngine.class);
		ae.close();

		// Each remaining call uses the exact class key from boot, in the same order. A service
		// added to boot needs a matching removal here, or it stays in the global registrar after
		// the module is released.
		ServiceRegistrar.get().removeService(ExecutionShellRegistrar.class);
		ServiceRegistrar.get().removeService(PushBackRegistrar.class);
		ServiceRegistrar.get().removeService(MapReduceRegistrar.class);
		ServiceRegistrar.get().removeService(MapReduceSelector.class);
		ServiceRegistrar.get().removeService(HadoopInputSplitBuilderRegistrar.class);
		ServiceRegistrar.get().removeService(AnalyticEngine.class);
		ServiceRegistrar.get().removeService(DataReadProviderService.class);
		ServiceRegistrar.get().removeService(DataReadOptimizerService.class);
		ServiceRegistrar.get().removeService(DefaultInputLocInfoReader.class);
		ServiceRegistrar.get().removeService(NamedFileSystemProvider.class);
		ServiceRegistrar.get().removeService(DatabaseMetaService.class);
		ServiceRegistrar.get().removeService(ResumeService.class);
		ServiceRegistrar.get().removeService(SecurityService.class);
	}

	
}
