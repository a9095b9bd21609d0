package com.qualara.ae.orcinput.split;

import com.qualara.ae.hadoopcommon.ConfigUtils;
import com.qualara.ae.orcinput.ORCFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.InputSplitBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * Cuts an ORC location into one split per ORC file: the file itself, or the files of the folder
 * (hidden files, starting with "." or "_", such as _SUCCESS, and empty files are skipped).
 */
public class OrcInputSplitBuilder implements InputSplitBuilder<Object> {

	private static final OrcInputSplitBuilder DEFAULT = new OrcInputSplitBuilder();

	public static OrcInputSplitBuilder getDefault() {
		return DEFAULT;
	}

	@Override
	public Collection<InputSplit> getInputSplits(LocInfo location, Object job) throws IOException {
		ORCFileLocInfo loc = (ORCFileLocInfo) location;
		Path path = new Path(loc.getPath().asUri());
		FileSystem fs = path.getFileSystem(ConfigUtils.buildConfiguration());
		List<InputSplit> splits = new ArrayList<>();
		for (FileStatus status : fs.listStatus(path)) {
			String name = status.getPath().getName();
			if (status.isFile() && status.getLen() > 0 && !name.startsWith(".") && !name.startsWith("_")) {
				splits.add(new OrcSplit(loc.getBranch(), splits.size(), status.getPath().toUri().toString(), status.getLen()));
			}
		}
		return splits;
	}
}
