package com.qualara.analyticframework.api.listeners;

import com.qualara.analyticframework.api.container.ReadableContainer;

/** Told of each container a component outputs. */
public interface ContainerListener extends ExecutionListener {

    void onContainer(String id, String channelName, ReadableContainer container);
}
