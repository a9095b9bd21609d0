/*
 * Splits decoded text into line records: readLine fills the shared charBuffer with the next line,
 * dropping the terminator and anything from a comment character on, and readRawRecord copies that
 * buffer into one reused RawRecord after removing the configured leading characters. A
 * SplittableFileInputStream supplies its lines directly, with no comment handling. With a known
 * split length, reading stops after the first line end found past that length.
 */
package com.qualara.ae.rawrecordprovider;

import com.qualara.ae.datacompressordef.SplittableFileInputStream;
import com.qualara.ae.datacompressordef.binaries.Text;
import com.qualara.ae.iodatadef.parser.ParserException;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.io.PositionalInputReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DelimitedRawReader extends RawReader {

	private static final class PropertyName {

		private static final String INITIALCHARSTOSKIP = "initialCharsToSkip";
		private static final String COMMENTCHARS = "commentChars";

	}

	public final static Logger log = LogManager.getLogger(DelimitedRawReader.class);

	private static final int CHARBUFFERSTARTSIZE = 1024;

	private int initialCharsToSkip=0;
	private String commentChars=null;

	private PositionalInputReader reader;
	private RawRecord record;
	private boolean eof = false;
	/**
	 * Stays true except right after a '\r', and keeps its value between readLine calls, so the
	 * '\n' of a "\r\n" pair, read by the next call, is swallowed rather than ending an empty line.
	 */
	private boolean sol = true;
	private StringBuilder charBuffer;

	private boolean lookForComment;

	public DelimitedRawReader(InputStream inputStream, Properties properties) throws ParserException {
		super(inputStream, properties);

		try {
			Object sc = properties != null ? properties.get(PropertyName.INITIALCHARSTOSKIP) : null;
			initialCharsToSkip = sc != null ? ((Number) sc).intValue():0;

			Object cc = properties != null ? properties.get(PropertyName.COMMENTCHARS) : null;
			commentChars = cc != null ? (String) cc:null;

			charBuffer = new StringBuilder(CHARBUFFERSTARTSIZE);
			lookForComment = commentChars != null && !commentChars.isEmpty();

		} catch(Exception e) {
			throw new IllegalArgumentException(e);
		}

		if(initialCharsToSkip < 0) throw new IllegalArgumentException();

		long expectedReadLength = length >= 0 ?  length - bytesRead : Long.MAX_VALUE;
		int bufferSize = Config.getInt("read.buffer.size",32*1024);
		reader = new PositionalInputReader(this.inputStream, getDecoder(), bufferSize, expectedReadLength);

		this.record = new RawRecord(getDecoder());

		// A split starting mid-file discards its first line, which may be partial, because the
		// previous split reads past its own end to finish that line.
		if(startPos != 0) {
			try {
				readLine();
			} catch (IOException ioEx) {
				if(log.isEnabled(Level.ERROR)) log.error("ERROR",ioEx);
				throw new ParserException(ioEx);
			}
		}
	}

	public RawRecord readRawRecord() throws IOException {

		if(!readLine()) return null;

		// Skipped characters count line content only, across as many lines as needed: with 5 to
		// skip and lines "abc" and "defgh", the count drops to 2 and "abc" is dropped, then "fgh"
		// is returned; the field is then zeroed so later lines are untouched.
		if((this.initialCharsToSkip > 0)&&(startPos == 0)) {
			while(this.charBuffer.length() < this.initialCharsToSkip) {
				initialCharsToSkip -= this.charBuffer.length();
				if(!readLine()) return null;
			}
			this.charBuffer.delete(0,  this.initialCharsToSkip);
			this.initialCharsToSkip = 0;
		}

		// The same RawRecord is returned on every call, so its content is replaced by the next
		// read.
		this.record.setStringRecord(this.charBuffer.toString());

		return this.record;
	}

	public void close() throws IOException {
		reader.close();
	}

	private boolean readLine() throws IOException {
		if(eof) return false;
		boolean haveRecord=true;

		charBuffer.delete(0, charBuffer.length());

		if(inputStream instanceof SplittableFileInputStream) {
			SplittableFileInputStream seqIn = (SplittableFileInputStream)inputStream;
			if(seqIn.next()) {
				charBuffer.append(((Text)seqIn.getCurrentValue()).getValue());
				return true;
			} else {
				return false;
			}
		}


		boolean commBegun=false;
		boolean eol=false;

		int read=-1;
		while (!eol && !eof && ((read=reader.read()) > -1)) {
			switch (read) {
			case '\r':
				eol = true;
				sol = false;
				if(length > -1 && reader.hasReadBeyondExpected()) eof = true;
				break;
			case '\n':
				if (sol) eol = true; // a '\n' directly after '\r' is swallowed
				else sol = true;

				if(length > -1 && reader.hasReadBeyondExpected()) eof = true;
				break;
			default:
				sol = true;
				// Once a comment character is seen, the rest of the line is read through to its
				// terminator but not kept; a line holding only a comment yields an empty record.
				if(!commBegun && lookForComment && commentChars.indexOf(read) >=0) {
					//begin of comment
					commBegun=true;
				} else if (!commBegun) {
					charBuffer.append((char)read);
				}
				break;
			}
		}
		// At stream end a final line without a terminator is still a record, while an empty tail
		// is not; every later call returns false.
		if((read == -1)||eof) {
			eof=true;
			haveRecord = eol||(charBuffer.length()>0);
		}

		return haveRecord;
	}

	@Override
	public float getProgress() {
		if(length > -1) {
			float ratio = reader.getPercentComplete();
			return (ratio >=0 && ratio <= 1f) ? ratio : 1;
		} else {
			return 0;
		}
	}
}
