package com.qualara.analyticframework.directorapi.plans.mixins;

import java.util.Collection;

/**
 * A plan whose tasks need files shipped with the job.
 */
public interface SharedResourcesPlan {

	Collection<String> getSharedResources();
}
