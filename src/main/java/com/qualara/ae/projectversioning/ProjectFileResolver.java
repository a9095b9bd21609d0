package com.qualara.ae.projectversioning;

/**
 * The project resolver contract under its project-versioning name; the same contract as
 * {@link com.qualara.ae.pathservice.resolvers.ProjectFileResolver}.
 */
public interface ProjectFileResolver extends com.qualara.ae.pathservice.resolvers.ProjectFileResolver {
}
