/*
 * Wraps a fixed-length reader when recordLength is positive, otherwise a delimited one, as a
 * single-pass iterator over its records. hasNext reads one record ahead and caches it; next
 * returns the cached record or reads one itself, returning null at end instead of throwing, and
 * read failures surface as UncheckedIOException.
 */
package com.qualara.ae.rawrecordprovider;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.Properties;

public class RawRecordProvider  implements Closeable, Iterator<RawRecord>{

	private RawReader rawReader;
	private volatile boolean hasRecord=false;
	private RawRecord record = null;

	public RawRecordProvider(InputStream inputStream, Properties properties, int recordLength)  {
		this.rawReader=recordLength>0
				?new FixedRawReader(inputStream, properties, recordLength)
				:new DelimitedRawReader(inputStream, properties);
	}

	public boolean isBOF() {
		return this.rawReader.isBOF();
	}

	/**
	 * Returns this provider, so every iterator shares one position.
	 */
	public Iterator<RawRecord> iterator() {
		return this;
	}

	public void close() throws IOException {
		this.rawReader.close();
	}

	public boolean hasNext() {
		if(!hasRecord) {
			try {
				hasRecord=fetchNext();
			} catch (IOException e) {
				record = null;
				hasRecord=false;
				throw new UncheckedIOException(e);
			}
		}
		return hasRecord;
	}

	public RawRecord next() {
		if(!hasRecord) {
			try {
				fetchNext();
			} catch (IOException e) {
				record = null;
				throw new UncheckedIOException(e);
			}
		}
		hasRecord=false;
		// The reader reuses one RawRecord, so a returned record changes on the next read.
		return record;
	}

	public float getProgress() {
		return rawReader.getProgress();
	}

	private boolean fetchNext() throws IOException {
		this.record = readRecord();
		return this.record != null;
	}

	private RawRecord readRecord() throws IOException {
		return this.rawReader.readRawRecord();
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}


}
