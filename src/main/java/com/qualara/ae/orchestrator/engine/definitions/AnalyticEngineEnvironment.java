/*
 * Declares what the engine runs framework work with: a provider of components, a provider of
 * directors, and the descriptors of the deployed artifacts.
 */
package com.qualara.ae.orchestrator.engine.definitions;

import com.qualara.analyticframework.api.ArtifactDescriptor;
import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.api.DirectorProvider;

import java.util.Collection;

/**
 * What the engine runs components and directors with.
 */
public interface AnalyticEngineEnvironment {

    ComponentProvider getComponentProvider();

    DirectorProvider getDirectorProvider();

    Collection<ArtifactDescriptor> getDeployedAFArtifacts();
}
