package com.qualara.ae.sharedobjectmodel.containers;

import com.qualara.ae.aslcodegen.struct.ContainerData;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.ContainerFileLocInfo;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.pull.ContainerChannel;

import java.util.Collection;
import java.util.Locale;

/**
 * Opens the containers a user stores.
 */
public interface ContainerReader {

    ContainerChannel makeContainerChannel(User user, Locale locale, Collection<ContainerData> containers);

    ReadableContainer getContainer(User user, Locale locale, ContainerFileLocInfo location);
}
