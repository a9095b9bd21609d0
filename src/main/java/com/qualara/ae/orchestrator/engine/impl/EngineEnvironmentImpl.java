/*
 * Lists the analytic artifacts, components and directors, that are deployed, and exposes the
 * component and director providers found in the global service registry. getDeployedAFArtifacts
 * picks one of two sources. When the orchestrator runs in-process, it walks the deployed
 * components and directors directly. Otherwise it sends a GetAFDeployedArtifacts message to the
 * worker daemon and converts each returned descriptor into an API ComponentDescriptor or
 * DirectorDescriptor. Either way the caller gets a read-only view of the list built for that call.
 */
package com.qualara.ae.orchestrator.engine.impl;

import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.definitions.AnalyticEngineConfig;
import com.qualara.ae.orchestrator.engine.definitions.AnalyticEngineEnvironment;
import com.qualara.ae.orchestrator.utils.DaemonIO;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.analyticframework.api.ArtifactDescriptor;
import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.api.DirectorProvider;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.directorapi.DirectorDescriptor;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.executionshellprotocol.daemon.GetAFDeployedArtifacts;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.message.MessageIO;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EngineEnvironmentImpl implements AnalyticEngineEnvironment {

	public EngineEnvironmentImpl(AnalyticEngineConfig config) {
	}
	
	@Override
	public ComponentProvider getComponentProvider() {
		// The provider is fetched from the global ServiceRegistrar on every call rather than held
		// in a field, so it follows whatever provider is registered at that moment.
		return ServiceRegistrar.get().getService(ComponentProvider.class);
	}

	@Override
	public DirectorProvider getDirectorProvider() {
		return ServiceRegistrar.get().getService(DirectorProvider.class);
	}

	@Override
	public Collection<ArtifactDescriptor> getDeployedAFArtifacts() {
		Collection<ArtifactDescriptor> artifacts = null;
		// In-process, the orchestrator's own providers are walked; otherwise the worker daemon is
		// asked over a message exchange.
		if (!OrchestratorUtils.runOutOfProcess()) {
			artifacts = fetchLocalComponents();
		} else {
			artifacts = fetchComponentsFromWorker();
		}
		// Wrapped read-only so callers cannot add to or remove from the list built for this call.
		return Collections.unmodifiableCollection(artifacts);
	}

	private Collection<ArtifactDescriptor> fetchComponentsFromWorker() {
		// The list is final so the anonymous callback below can capture it; the callback fills
		// this same list, which is what the method returns.
		final Collection<ArtifactDescriptor> artifacts = new ArrayList<ArtifactDescriptor>();

		final MessageIO local = new DaemonIO();
		// The request goes out over DaemonIO, and the reply's DeployedArtifacts reaches the
		// callback, which converts the descriptors before adding them.
		new GetAFDeployedArtifacts().send(local, new Function1Unit<GetAFDeployedArtifacts.DeployedArtifacts>() {
			@Override
			public void apply(GetAFDeployedArtifacts.DeployedArtifacts d) {

				// add the artifacts to the local collection
				artifacts.addAll(convert(d.getArtifacts()));

			}
		});

		return artifacts;
	}

	private Collection<ArtifactDescriptor> convert(Collection<GetAFDeployedArtifacts.AFDescriptor> d) {
		List<ArtifactDescriptor> result = new ArrayList<ArtifactDescriptor>();
		// The loop variable is final so that each anonymous descriptor captures its own source
		// element.
		for (final GetAFDeployedArtifacts.AFDescriptor descriptor : d) {
			switch (descriptor.getKind())
			{
				case COMPONENT:
					result.add(new ComponentDescriptor() {

						@Override
						public String getDescription() {
							return null;
						}

						@Override
						public String getVendor() {
							return descriptor.getVendor();
						}

						@Override
						public String getCopyright() {
							return null;
						}

						@Override
						public String getVersion() {
							return descriptor.getVersion();
						}

						@Override
						public Parameters getSupportedParameters() {
							return null;
						}

						@Override
						public String getComponentId() {
							return descriptor.getArtifactId();
						}

						@Override
						public String getModuleId() {
							return descriptor.getModuleId();
						}
					});
					break;
				case DIRECTOR:
					result.add(new DirectorDescriptor() {
						@Override
						public String getDescription() {
							return null;
						}

						@Override
						public String getVendor() {
							return descriptor.getVendor();
						}

						@Override
						public String getCopyright() {
							return null;
						}

						@Override
						public String getVersion() {
							return descriptor.getVersion();
						}

						@Override
						public Parameters getSupportedParameters() {
							return null;
						}

						@Override
						public String getDirectorId() {
							return descriptor.getArtifactId();
						}

						@Override
						public String getModuleId() {
							return descriptor.getModuleId();
						}
					});
			}
		}

		return result;
	}

	// Fetch list of all deployed artifacts from the same Orchestrator process
	private List<ArtifactDescriptor> fetchLocalComponents() {
		List<ArtifactDescriptor> artifacts = new ArrayList<ArtifactDescriptor>();
		// This chaining iterator yields every component descriptor first and only then the
		// director descriptors. Both providers are reached through the AnalyticEngine service's
		// environment, not through this instance's getters.
		Iterator<ArtifactDescriptor> it = new Iterator<ArtifactDescriptor>() {
			Iterator<AnalyticComponent> itComp = ServiceRegistrar.get().getService(AnalyticEngine.class).getEnvironment()
					.getComponentProvider().getDeployedComponents().iterator();
			Iterator<ExecutionDirector> itDir = ServiceRegistrar
					.get().getService(AnalyticEngine.class).getEnvironment().getDirectorProvider().getDeployedDirectors().iterator();

			@Override
			public boolean hasNext() {
				boolean itNext = itComp.hasNext();
				return itNext ? itNext : itDir.hasNext();
			}

			@Override
			public ArtifactDescriptor next() {
				boolean itNext = itComp.hasNext();
				// next re-checks the component iterator on every call, so directors begin only
				// after components run out; when both are empty, hasNext is false and the loop
				// below never calls next.
				return itNext ? itComp.next().getDescriptor() : itDir.next().getDescriptor();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};

		// Draining the iterator into a list gives a snapshot of what was deployed at the time of
		// this call.
		while (it.hasNext())
			artifacts.add(it.next());

		return artifacts;
	}

	
}
