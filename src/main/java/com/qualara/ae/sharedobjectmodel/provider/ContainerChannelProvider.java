package com.qualara.ae.sharedobjectmodel.provider;

import com.qualara.analyticframework.api.pull.ContainerChannel;

/**
 * A location whose containers can also be read as a channel.
 */
public interface ContainerChannelProvider {

	ContainerChannel getContainerChannel();
}
