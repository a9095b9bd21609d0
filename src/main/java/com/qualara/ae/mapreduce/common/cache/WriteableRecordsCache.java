/*
 * Keeps up to diskSpillRecordsLimit records in memory and appends the rest to a file at path, then
 * hands both to a ReadableRecordsCache. With a limit of 2 and five pushes, two records stay in the
 * list and three go to the file; with a limit of 0, every record goes to the file.
 */
package com.qualara.ae.mapreduce.common.cache;

import com.qualara.datarecord.Record;
import com.qualara.datarecord.RecordBinary;
import com.qualara.mapreduce.Binary;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.io.RuntimeIOException;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WriteableRecordsCache<R extends Record> implements WriteableCache<R>{
	private List<R> records = new ArrayList<>();
	private String path;
	private String name;
	private int count, diskSpillRecordsLimit;
	private DataOutputStream out;
	
	public WriteableRecordsCache(String name, String path, int diskSpillRecordsLimit) {
		this.path = path;
		this.diskSpillRecordsLimit = diskSpillRecordsLimit;
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}

	// records beyond the limit are spilled to the file at path
	@Override
	public void push(R record) {
		if(count < diskSpillRecordsLimit)
			records.add(record);
		else
			write(record); 
		// count totals every push, in memory or on disk, and decides where the next record goes.
		count++;
	}

	private void write(R record) {
		try {
			if(out == null) {
				// The file is created only on the first spill; if nothing spills, the reader finds
				// no file and stops after the list.
				out = new DataOutputStream(
						new BufferedOutputStream(new FileOutputStream(path)));
				// The header names the class of the first spilled record, and the reader rebuilds
				// every spilled record as that one class, so all spilled records must share it.
				out.writeUTF(record.getClass().getName());
			}
			if(record instanceof Binary)
				((Binary)record).writeFields(out);
			else
				RecordBinary.write(record, out);
		}catch(Exception e) {
			throw new RuntimeIOException(e);
		}
	}

	@Override
	public void close() {
		IOUtils.close(new Closeable[]{out});
	}

	@Override
	public ReadableRecordsCache<R> asReadableCache() {
		// Closing flushes the buffered stream so the reader sees every spilled byte.
		close();
		return new ReadableRecordsCache<R>(name, records, path);
	}
}
