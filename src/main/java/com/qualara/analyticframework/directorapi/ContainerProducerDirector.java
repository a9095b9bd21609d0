package com.qualara.analyticframework.directorapi;

import com.qualara.analyticframework.api.pull.ContainerChannel;

/**
 * A director that produces containers itself (e.g. a model built in its post-analysis).
 */
public interface ContainerProducerDirector {

	ContainerChannel getContainerChannel();
}
