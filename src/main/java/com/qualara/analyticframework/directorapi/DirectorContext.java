package com.qualara.analyticframework.directorapi;

import com.qualara.analyticframework.api.listeners.MessageListener;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.datamodel.DataModel;

/**
 * What a director is given when initialized: the data model of its input, its input containers,
 * the execution it runs in and where its messages go.
 */
public interface DirectorContext {

    DataModel getInputDataModel();

    ContainerChannel getInputContainers();

    String getExecutionId();

    MessageListener getMessageListener();
}
