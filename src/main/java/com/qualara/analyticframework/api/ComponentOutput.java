package com.qualara.analyticframework.api;

import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.EmptyChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;

/** What one component of a running stream hands to the application. */
public interface ComponentOutput {

    Traversable<RecordChannel> getRecordChannels();

    ContainerChannel getContainerChannel();

    /** The output of a component that gives no records, to be driven by the caller; may be null. */
    EmptyChannel getEmptyChannel();
}
