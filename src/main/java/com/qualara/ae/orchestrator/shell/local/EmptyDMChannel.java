/*
 * Record channel that carries a data model but no records: each iterator it hands out reports no
 * next record, returns null from next and has progress 0. Its name is this class's fully qualified
 * name.
 */
package com.qualara.ae.orchestrator.shell.local;

import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;

/**
 * Empty data model channel
 */
public class EmptyDMChannel implements RecordChannel {
	private DataModel dm;

	public EmptyDMChannel(DataModel dm) {
		this.dm = dm;
	}

	public DataModel getDataModel() {
		return this.dm;
	}

	public String getName() {
		return EmptyDMChannel.class.getName();
	}

	public RecordIterator getRecordIterator() {
		return new RecordIterator() {

			public boolean hasNext() {
				return false;
			}

			public Record next() {
				return null;
			}

			public float getProgress() {
				return 0;
			}

		};
	}

}
