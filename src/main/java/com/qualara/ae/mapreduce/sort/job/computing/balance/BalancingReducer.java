package com.qualara.ae.mapreduce.sort.job.computing.balance;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.mapreduce.common.input.NullWritable;
import com.qualara.ae.mapreduce.common.input.Text;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.RecordBinary;
import com.qualara.datarecord.RecordException;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.PollReduce;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reducer of the balancing job: counts the records of each interval between the samples, then
 * walks the intervals in sort order and takes as split point the sample that closes an interval
 * once the records so far reach the next share of the total, for "total.splits.no" partitions
 * (at most one more than the samples). The split points are written to "partition.location".
 */
public class BalancingReducer implements PollReduce<Text, NullWritable, NullWritable, NullWritable> {

	private JobProperties jobProperties;
	private FileSystemProvider fs;

	/** The key of an interval, padded so that keys sort as the intervals do. */
	static String intervalKey(int interval) {
		return String.format("%010d", interval);
	}

	@Override
	public void init(TaskContext context) {
		jobProperties = context.getJobProperties();
		fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
	}

	@Override
	public void reduce(Iterator<Tuple2<Text, NullWritable>> input, Emitter<NullWritable, NullWritable> output) {
		List<Record> samples = readSamples(new Path(jobProperties.get("sampling.location")));
		long[] counts = new long[samples.size() + 1];
		long total = 0;
		while (input.hasNext()) {
			counts[Integer.parseInt(input.next()._1().toString())]++;
			total++;
		}
		int partitions = Math.max(1, Math.min(jobProperties.getInt("total.splits.no", 1), counts.length));
		OutputStream out = new BufferedOutputStream(fs.createFile(new Path(jobProperties.get("partition.location")), true));
		try {
			DataOutputStream data = new DataOutputStream(out);
			long sofar = 0;
			int next = 1;
			for (int i = 0; i < samples.size() && next < partitions; i++) {
				sofar += counts[i];
				if (sofar * partitions >= next * total) {
					RecordBinary.write(samples.get(i), data);
					next++;
				}
			}
			data.flush();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		} finally {
			IOUtils.close(out);
		}
	}

	private List<Record> readSamples(Path path) {
		List<Record> samples = new ArrayList<Record>();
		if (!fs.exists(path))
			return samples;
		InputStream in = new BufferedInputStream(fs.readFile(path));
		try {
			DataInputStream data = new DataInputStream(in);
			while (true)
				samples.add(RecordBinary.read(data));
		} catch (RecordException eof) {
			return samples;
		} finally {
			IOUtils.close(in);
		}
	}

	@Override
	public void release() {
	}
}
