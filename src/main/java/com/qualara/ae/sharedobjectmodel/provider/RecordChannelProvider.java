package com.qualara.ae.sharedobjectmodel.provider;

import com.qualara.analyticframework.api.pull.RecordChannel;

/**
 * A location whose data can also be read as a channel of records.
 */
public interface RecordChannelProvider {

	RecordChannel getRecordChannel();
}
