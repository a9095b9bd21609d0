package com.qualara.ae.m3r;

import com.qualara.ae.filesystem.FileSystemMeta;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.m3r.input.FileInputSplit;
import com.qualara.ae.m3r.mapreduce.M3RJob;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.InputSplitBuilder;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Cuts a file location into one split per file: the file itself, or each file of the folder (in
 * name order; files whose names start with "." or "_" are left out). A job that names its
 * "record.reader.class" gets byte ranges of each file instead, read by that reader.
 */
public class M3RFileSplit implements InputSplitBuilder<M3RJob>
{
	@Override
	public Collection<InputSplit> getInputSplits(LocInfo loc, M3RJob job) throws IOException, InterruptedException
	{
		FileLocInfo file = (FileLocInfo) loc;
		FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
		if (file.getUser() != null)
			fs = fs.createWithUser(file.getUser());

		List<Path> paths = new ArrayList<Path>();
		FileSystemMeta meta = fs.getMetaData(file.getPath());
		if (meta.isDir())
		{
			for (Path entry : fs.readFolder(file.getPath()))
			{
				String name = entry.lastPart();
				Path p = file.getPath().appendPart(name);
				if (!name.startsWith(".") && !name.startsWith("_") && !fs.getMetaData(p).isDir())
					paths.add(p);
			}
		}
		else
		{
			paths.add(file.getPath());
		}

		List<InputSplit> splits = new ArrayList<InputSplit>();
		int inputId = file.getPath().asUri().hashCode();
		String readerClass = job.getJobProperties().get("record.reader.class");
		String maxSplit = job.getJobProperties().get("mapred.max.split.size");
		long splitSize = maxSplit != null ? Long.parseLong(maxSplit.trim()) : 0;
		for (Path p : paths)
		{
			long size = fs.getMetaData(p).getSize();
			if (readerClass == null)
				splits.add(new FileInputSplit(file.withPath(p), inputId, splits.size(), size));
			else
			{
				// The job's reader reads byte ranges of at most "mapred.max.split.size" bytes.
				long step = splitSize > 0 ? splitSize : Math.max(size, 1);
				for (long start = 0; start < size; start += step)
					splits.add(new FileInputSplit(file.withPath(p), inputId, splits.size(), start,
							Math.min(step, size - start), readerClass));
			}
		}
		return splits;
	}
}
