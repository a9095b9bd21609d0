package com.qualara.analyticframework.api.pull;

import com.qualara.analyticframework.api.container.ReadableContainer;

/** Pulls the containers of a channel one by one. */
public interface ContainerIterator {

    boolean hasNext();

    ReadableContainer next();

    /** How far the iteration is, from 0 to 1; 0 when the source cannot tell. */
    default float getProgress() {
        return 0f;
    }
}
