package com.qualara.analyticframework.directorapi.plans.mixins;

import java.util.Properties;

/**
 * A plan told the settings of the job that runs it (e.g. its parallel task limits).
 */
public interface JobAware {

	void setProperties(Properties properties);
}
