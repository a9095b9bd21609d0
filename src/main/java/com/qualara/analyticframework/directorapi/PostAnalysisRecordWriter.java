package com.qualara.analyticframework.directorapi;

import com.qualara.analyticframework.api.stream.StreamComponent;

/**
 * A director that writes records in its post-analysis with the run's writer: before the
 * post-analysis it is told the writer and the result that writer's output becomes.
 */
public interface PostAnalysisRecordWriter {

	void setWriterInfo(WriterInfo info);

	/** The run's writer. */
	interface WriterInfo {

		/** The result reading what the writer wrote. */
		DirectorExecutionResults.Result resultFromWriter();

		StreamComponent writerComponent();
	}
}
