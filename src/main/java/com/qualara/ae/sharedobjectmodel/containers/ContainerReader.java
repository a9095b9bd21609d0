package com.qualara.ae.sharedobjectmodel.containers;

import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.container.ContainerLocality;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.pull.ContainerChannel;

import java.util.Collection;
import java.util.Locale;

/**
 * Opens the containers a user stores.
 */
public interface ContainerReader {

    ContainerChannel makeContainerChannel(User user, Locale locale, Collection<? extends ContainerLocality> containers);

    /** The container at a container location; null for another kind of location. */
    ReadableContainer getContainer(User user, Locale locale, LocInfo location);
}
