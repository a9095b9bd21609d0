/*
 * Wraps an already open record channel as a location, so code that takes locations can be handed
 * in-memory records.
 */
package com.qualara.ae.sharedobjectmodel.locations;

import com.qualara.ae.sharedobjectmodel.provider.RecordChannelProvider;
import com.qualara.analyticframework.api.pull.RecordChannel;

/** Records held in memory (e.g. fed in real time) as a location. */
public class RecordChannelLocInfo extends LocInfo implements RecordChannelProvider {

    protected RecordChannel recordChannel;

    public RecordChannelLocInfo(RecordChannel recordChannel) {
        super(RecordChannelLocInfo.class.getName());
        this.recordChannel = recordChannel;
    }

    @Override
    protected RecordChannelLocInfo build() {
        // Copies keep the same channel object, since the base copyFrom does not carry it.
        return new RecordChannelLocInfo(recordChannel);
    }

    public RecordChannel getRecordChannel() {
        return recordChannel;
    }
}
