package com.qualara.ae.mapreduce.sort.job.computing;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.mapreduce.common.sort.SortableBinRecord;
import com.qualara.analyticframework.directorapi.plans.mixins.SortSpec;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.RecordBinary;
import com.qualara.datarecord.RecordException;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The split points of a total-order sort: the sort-key records of a partition file (records one
 * after the other, in sort order). n split points bound n + 1 partitions; partition i holds the
 * keys from split point i - 1 (included) up to split point i (excluded).
 */
public class PartitionerHandler {

	private final List<SortableBinRecord> splitPoints = new ArrayList<SortableBinRecord>();

	/** Reads the split points of the file; a missing or empty file gives none. */
	public PartitionerHandler(SortSpec.Direction[] directions, String partitionFilePath) {
		FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
		Path path = new Path(partitionFilePath);
		if (!fs.exists(path))
			return;
		InputStream in = new BufferedInputStream(fs.readFile(path));
		try {
			DataInputStream data = new DataInputStream(in);
			while (true) {
				Record r;
				try {
					r = RecordBinary.read(data);
				} catch (RecordException eof) {
					break;
				}
				int[] positions = new int[r.getNumFields()];
				for (int i = 0; i < positions.length; i++)
					positions[i] = i;
				splitPoints.add(new SortableBinRecord(positions, directions, r));
			}
		} finally {
			IOUtils.close(in);
		}
	}

	public int getSplitPoints() {
		return splitPoints.size();
	}

	/**
	 * The partition of the key: the number of split points not after it in sort order (the key's
	 * directions, those of the sort fields its records hold).
	 */
	public int findPartition(SortableBinRecord key) {
		int low = 0;
		int high = splitPoints.size();
		while (low < high) {
			int mid = (low + high) >>> 1;
			if (key.compareTo(splitPoints.get(mid)) >= 0)
				low = mid + 1;
			else
				high = mid;
		}
		return low;
	}
}
