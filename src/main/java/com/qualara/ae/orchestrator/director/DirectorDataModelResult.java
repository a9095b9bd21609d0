package com.qualara.ae.orchestrator.director;

import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.utilities.path.Path;

import java.io.IOException;

/**
 * General Result Directive for loading the data model from a source
 */
public class DirectorDataModelResult extends DirectorRecordsResult {

	private final DataModel suppliedDataModel;

	/**
	 * No data location is passed up, so location stays null and the parser name falls back to the
	 * registered injector's extension.
	 */
	public DirectorDataModelResult(DataModel dataModel,Path dataModelLocation) {
		super(null,dataModelLocation,null,null);
		this.suppliedDataModel = dataModel;
	}

	/**
	 * This class opens nothing itself, so there is nothing to release.
	 */
	@Override
	public void close() throws IOException {
	}

	@Override
	public RecordChannel asRecordChannel() {
		// Each call builds a new channel and, when no data model was supplied, reads the data model
		// again. readDM returns null when the file is missing, is a directory or cannot be parsed,
		// so getDataModel may return null.
		return new RecordChannel() {
			//Load data model
			DataModel dataModel = suppliedDataModel != null ? suppliedDataModel : readDM();

			@Override
			public String getName() {
				return "0";
			}

			@Override
			public RecordIterator getRecordIterator() {
				return new RecordIterator() {
					//For now return no records
					@Override
					public boolean hasNext() {
						// The channel carries only the data model, so iteration ends at once and
						// progress reports complete.
						return false;
					}

					@Override
					public Record next() {
						return null;
					}

					@Override
					public float getProgress() {
						return 1f;
					}
				};
			}

			@Override
			public DataModel getDataModel() {
				return dataModel;
			}
		};
	}

	@Override
	public String toString() {
		return "DirectorDataModelResult [dataModelLocation=" + dataModelLocation + "]";
	}
}
