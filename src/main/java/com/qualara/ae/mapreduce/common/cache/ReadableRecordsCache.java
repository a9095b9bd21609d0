/*
 * Replays records in the same order WriteableRecordsCache took them: first the in-memory list,
 * then the spill file at path, decoded lazily one record at a time. The file starts with a UTF
 * class name followed by record bodies, and each body is read into a new instance of that class.
 */
package com.qualara.ae.mapreduce.common.cache;

import com.qualara.datarecord.Record;
import com.qualara.datarecord.RecordBinary;
import com.qualara.mapreduce.Binary;
import com.qualara.utilities.classloading.ClassLoadingUtils;
import com.qualara.utilities.exception.ExceptionUtils;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.io.RuntimeIOException;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Iterator;

public class ReadableRecordsCache<R extends Record> implements ReadableCache<R>{
	private String path;
	private String name;
	private Iterable<R> records;
	/**
	 * The spill stream belongs to the cache and is opened on the first disk read.
	 */
	private DataInputStream in;
	
	
	public ReadableRecordsCache(String name, Iterable<R> records, String path) {
		this.records = records;
		this.path = path;
		this.name = name;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void close() {
		IOUtils.close(new Closeable[]{in});
	}
	
	@Override
	public Iterator<R> iterator() {
		final Iterator<R> it = records.iterator();
		// Closing and clearing the stream makes each new iteration reread the file from its
		// header; any earlier iterator loses its place in the file.
		close();
		in = null;
		return new Iterator<R>() {
			// Null means no record is buffered; hasNext and next both fill it through move, so
			// next after the end returns null rather than throwing.
			R current;
			@Override
			public boolean hasNext() {
				if(current == null)
					move();
				return current != null;
			}

			@Override
			public R next() {
				if(current == null)
					move();
				R next = current;
				current = null;
				return next;
			}
			
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
			
			// in-memory records first, then the ones spilled to disk
			void move() {
				if(current == null) {
					if(it.hasNext())
						current = it.next();
					else {
						current = read();
					}
				}
			}
			
			String binClass;
			// returns null once the spill file is missing or exhausted, and throws on any other failure
			R read() {
				R ret = null;
				try {
					if(in == null) {
						in = new DataInputStream(
								new BufferedInputStream(new FileInputStream(path)));
						
						// The header is read once per stream and reused for every record after it.
						binClass = in.readUTF();
					}
					
					// A new instance is made for each record, so returned records do not share
					// state.
					Record proto = ClassLoadingUtils.makeInstance(Record.class, binClass);
					
					// Binary classes decode themselves and the rest go through RecordBinary, the
					// same split the writer used to encode them.
					if(proto instanceof Binary) {
						((Binary)proto).readFields(in);
					}else {
						proto = RecordBinary.read(in);
					}
					
					ret = (R)proto;
				}catch(Exception e) {
					Throwable cause = ExceptionUtils.getRootCause(e);
					// A missing file, as when nothing spilled, or the end of the file ends the
					// iteration quietly.
					if(!(cause instanceof FileNotFoundException || cause instanceof EOFException))
						throw new RuntimeIOException(e);
				}
				
				return ret;
			}
		};
	}
}
