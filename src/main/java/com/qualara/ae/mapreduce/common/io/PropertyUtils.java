package com.qualara.ae.mapreduce.common.io;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.datamodel.DataModel;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;

import java.io.InputStream;

/**
 * Job settings too large for a property (streams, data models) travel as files: the shell writes
 * the text to a file under the execution's temp folder (STREAM_DATA/&lt;property&gt;) and puts its
 * path under the property; the tasks read it back from that path.
 */
public class PropertyUtils {

	private PropertyUtils() {
	}

	/** Writes the text to the file, replacing it. */
	public static void writeFileProperty(String content, Path path, FileSystemProvider fs) {
		fs.createFolder(path.dropLast(), true);
		fs.createFile(IOUtils.stringToInputStream(content), path, true);
	}

	/** The text of the file. */
	public static String readFileProperty(Path path, FileSystemProvider fs) {
		InputStream in = fs.readFile(path);
		try {
			return IOUtils.stringify(in);
		} finally {
			IOUtils.close(in);
		}
	}

	/** Writes the stream's XML and puts its path under the property. */
	public static void writeFileExecutionStream(ExecutionStream stream, String property, JobProperties props,
			Path contextPath, String executionId, FileSystemProvider fs) {
		writeFile(stream.toXmlString(), property, props, contextPath, executionId, fs);
	}

	/** Writes the model's XML and puts its path under the property; a null model writes nothing. */
	public static void writeFileDataModel(DataModel dm, String property, JobProperties props, Path contextPath,
			String executionId, FileSystemProvider fs) {
		if (dm != null)
			writeFile(dm.toXmlString(), property, props, contextPath, executionId, fs);
	}

	/** The stream in the file the property names; null when the property is not set. */
	public static ExecutionStream readFileExecutionStream(JobProperties props, String property, FileSystemProvider fs) {
		String path = props.get(property);
		if (path == null)
			return null;
		ExecutionStream stream = new ExecutionStream();
		stream.fromXMLString(readFileProperty(new Path(path), fs));
		return stream;
	}

	/** The data model in the file the property names; null when the property is not set. */
	public static DataModel readFileDataModel(JobProperties props, String property, FileSystemProvider fs) {
		String path = props.get(property);
		if (path == null)
			return null;
		return new DataModel().fromXMLString(readFileProperty(new Path(path), fs));
	}

	private static void writeFile(String content, String property, JobProperties props, Path contextPath,
			String executionId, FileSystemProvider fs) {
		Path path = OrchestratorUtils.makeFullTempLocation(contextPath, executionId).appendPart("STREAM_DATA")
				.appendPart(property);
		writeFileProperty(content, path, fs);
		props.put(property, path.asString());
	}
}
