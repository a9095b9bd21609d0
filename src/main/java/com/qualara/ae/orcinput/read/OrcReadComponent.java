/*
 * Runs the "orcread" component. It checks for the two parameters OrcDataReadProvider writes,
 * rebuilds an ORCFileLocInfo from the location with no attributes, and returns a record channel
 * named after the path's last part. Rows are produced lazily: each call to the Iterable's iterator
 * lists the folder again through OrcInputSplitBuilder. Rows then walks those splits in order,
 * opening one OrcRecordReader per file and closing it once that file's rows run out.
 */
package com.qualara.ae.orcinput.read;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.orcinput.ORCFileLocInfo;
import com.qualara.ae.orcinput.split.OrcInputSplitBuilder;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The "orcread" component: the rows of the ORC file or folder "dataLocation", split by
 * {@link OrcInputSplitBuilder} and read by {@link OrcRecordReader}, under the data model "dataModel"
 * (XML).
 */
public class OrcReadComponent implements AnalyticComponent {

	public static final String ID = "orcread";

	private final ComponentDescriptor descriptor;

	public OrcReadComponent(ComponentDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public ComponentDescriptor getDescriptor() {
		return descriptor;
	}

	public RecordChannel execute(RecordChannel input, Parameters params, ExecutionContext ctx) {
		Parameter location = params.get(OrcDataReadProvider.DATA_LOCATION);
		Parameter dataModel = params.get("dataModel");
		// If either parameter is missing, the run fails before any file is touched.
		if (location == null || dataModel == null) {
			throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, "Missing dataLocation or dataModel");
		}
		final Path path = new Path(location.getValue().getRawValue().toString());
		final ORCFileLocInfo loc = new ORCFileLocInfo(path, Collections.<String, String> emptyMap());
		return AFUtils.iterableToRecordChannel(path.lastPart(), new DataModel().fromXMLString(dataModel.getValue().getRawValue().toString()),
				new Iterable<Record>() {
					public Iterator<Record> iterator() {
						try {
							// The listing happens per iterator, so iterating twice lists and reads
							// the files twice.
							return new Rows(OrcInputSplitBuilder.getDefault().getInputSplits(loc, null).iterator());
						} catch (IOException e) {
							throw new IllegalStateException(e);
						}
					}
				});
	}

	/** The rows of each split in turn; each file is closed once read. */
	private static class Rows implements Iterator<Record> {
		private final Iterator<InputSplit> splits;
		/**
		 * The reader of the current split. It is null before the first split is opened and after
		 * the last one is closed.
		 */
		private OrcRecordReader reader;

		Rows(Iterator<InputSplit> splits) {
			this.splits = splits;
		}

		public boolean hasNext() {
			try {
				// The loop skips files that yield no rows. Example: with splits A (no rows) and B
				// (three rows), A is opened, found empty and closed, then B is opened and true is
				// returned.
				while (reader == null || !reader.hasNext()) {
					if (reader != null) {
						// Setting the reader to null after closing it means that, once splits run
						// out, every later hasNext call returns false without touching a closed
						// reader.
						reader.close();
						reader = null;
					}
					if (!splits.hasNext()) {
						return false;
					}
					reader = new OrcRecordReader();
					reader.init(splits.next(), null);
				}
				return true;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		public Record next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			// The key's row number, file and branch are dropped; the channel only gets the record.
			return reader.next().getValue();
		}
	}
}
