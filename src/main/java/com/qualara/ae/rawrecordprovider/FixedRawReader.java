/*
 * Reads fixed-length byte records: the constructor aligns a split that starts mid-file to the next
 * record boundary, and each readRawRecord fills a reused buffer through fillBuffer and copies it
 * into one reused RawRecord. Reading stops once the split length has been consumed, at stream end,
 * or at a short trailing record.
 */
package com.qualara.ae.rawrecordprovider;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FixedRawReader extends RawReader {

	private static Logger log = LogManager.getLogger(FixedRawReader.class);

	private int recordLength=-1;

	private RawRecord record;

	private boolean eof = false;

	private byte[] recordBuf;

	public FixedRawReader(InputStream inputStream, Properties properties, int recordLength) {
		super(inputStream, properties);

		if(recordLength <= 0) throw new IllegalArgumentException();
		this.recordLength = recordLength;
		this.recordBuf = new byte[recordLength];

		this.record = new RawRecord(getDecoder());

		if(log.isEnabled(Level.DEBUG)) log.debug("startPos="+startPos+", endPos="+endPos);

		// skip a partial record at the beginning of the split
		if (startPos != 0) {
			// Example: recordLength 100 and startPos 250 give 50, so 50 bytes are skipped to reach
			// offset 300; startPos 300 skips nothing.
			long skipBytes = startPos % recordLength;
			if(skipBytes != 0) skipBytes = recordLength - skipBytes;
			if(log.isEnabled(Level.DEBUG)) log.debug("skipBytes="+skipBytes);

			long skipped=0;
			try {
				skipped = this.inputStream.skip(skipBytes);
				this.bytesRead += skipped;
			} catch (IOException ioEx) {
				throw new RuntimeException(ioEx);
			}
			if(skipped != skipBytes) {
				if(log.isEnabled(Level.WARN)) log.warn("Tried to skip "+skipBytes+" bytes but only skipped  "+skipped+". Treating as EOF");
				throw new RuntimeException(new EOFException());
			}
		}

	}

	@Override
	public RawRecord readRawRecord() throws IOException {

		if(eof) return null;

		// The check runs before each read, so a record that starts before the split end is read
		// whole even if it crosses that end.
		if((length > -1) && (this.bytesRead >= length)) {
			// end of this split reached
			this.eof = true;
			return null;
		}

		RawRecord rec=null;
		int bytesRead=fillBuffer(recordBuf, inputStream);
		if(bytesRead > 0) this.bytesRead += bytesRead;

		if(bytesRead == recordLength) {
			record.setByteRecord(recordBuf);
			rec=record;
		} else if(bytesRead != 0) {
			// A trailing partial record ends the records; it is logged as an error, not returned.
			if(log.isEnabled(Level.ERROR)) log.error("Hard eof after partial record length="+bytesRead+", bytesRead="+this.bytesRead);
			this.eof=true;
		} else {
			this.eof=true;
		}

		return rec;
	}

	/**
	 * Loops because one read may return fewer bytes than asked; the returned count is below the
	 * buffer length only when the stream ends first.
	 */
	private static int fillBuffer(byte[] buffer, InputStream inputStream) throws IOException {
		int offset=0;
		int len=buffer.length;

		for(;;) {
			int thisRead=inputStream.read(buffer, offset, len);
			if(thisRead == len) {
				offset+=thisRead;
				break;
			} else if (thisRead < 0) {
				break;
			} else {
				offset+=thisRead;
				len-=thisRead;
			}
		}

		return offset;
	}

}
