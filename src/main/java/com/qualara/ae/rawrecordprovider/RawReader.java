/*
 * Common base for the raw readers: the constructor parses the split bounds, charset and
 * replacement text from the properties, buffers the stream when it lacks mark support, and at file
 * start consumes a byte order mark, counting its bytes in bytesRead. Subclasses read from the
 * resulting inputStream, add to bytesRead, and build their decoders with getDecoder, so a decoder
 * built after construction uses any charset taken from the mark.
 */
package com.qualara.ae.rawrecordprovider;

import com.qualara.ae.datacompressordef.SplittableFileInputStream;
import com.qualara.ae.iodatadef.parser.ParserException;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Properties;

public abstract class RawReader implements Closeable {

	private final static class PropertyName {

		private static final String STARTPOS = "startPos";
		private static final String ENDPOS = "endPos";
		private static final String CHARSET = "charset";
		private static final String INVALIDCHARS = "invalidChars";
	}

	protected long startPos =0;
	protected long endPos   =-1;
	protected long length   =-1;
	protected String charset = "UTF-8";
	protected String  invalidChars="";

	protected long bytesRead=0;

	protected InputStream inputStream = null;

	public RawReader(InputStream inputStream, Properties properties) {

		try {
			if(properties != null) {
				Object sp = properties.get(PropertyName.STARTPOS);
				Object ep = properties.get(PropertyName.ENDPOS);
				this.startPos   = sp != null ? ((Number)sp).longValue(): 0;
				this.endPos     = ep != null ? ((Number)ep).longValue() : -1;
				// endPos is inclusive: startPos 100 and endPos 199 give length 100; without a
				// positive endPos, length stays -1, which means unbounded.
				if(endPos > 0) this.length   = endPos - startPos + 1;

				Object ec = properties.get(PropertyName.CHARSET);
				this.charset = ec != null ? (String)ec : "UTF-8" ;

				Object bc = properties.get(PropertyName.INVALIDCHARS);
				if(bc != null) this.invalidChars = (String)bc;
			}
		} catch(Exception e) {
			throw new IllegalArgumentException(e);
		}

		// buffer plain streams that do not support mark
		if(!(inputStream instanceof SplittableFileInputStream)) {
			if(!inputStream.markSupported())
			inputStream = new BufferedInputStream(inputStream,
							Config.getInt("read.buffer.size", Integer.valueOf(32*1024)));
		}

		// read BOM unless within the file to get start position setup correctly
		if((startPos==0) && charset.toUpperCase().startsWith("UTF") && !(inputStream instanceof SplittableFileInputStream)) {

			String bomCharset=IOUtils.readBOMCharset(inputStream);
			if(bomCharset != null) {
				// Only a configured "UTF-16" adopts the byte order from the mark; other charsets
				// keep their configured name, while the mark is still counted as read.
				if((0 == charset.compareToIgnoreCase("UTF-16")) &&
				   (bomCharset.startsWith("UTF-16")		)) {
					// for UTF-16, don't enforce big- or litte-endian
					charset = bomCharset;
				}
				this.bytesRead += bomCharset.equals("UTF-8") ? 3 : 2;
			}
		}

		// The field is set last, so it refers to the buffered stream when one was added.
		this.inputStream = inputStream;

	}

	public boolean isBOF() {
		return startPos == 0;
	}

	public abstract RawRecord readRawRecord() throws IOException ;

	public float getProgress() {
		if(length > -1) {
			// Progress is the bytes read of this split over its length, clamped to 1.
			float ratio = ((float)bytesRead)/length;
			return (ratio >=0 && ratio <= 1f) ? ratio : 1;
		} else {
			return 0;
		}
	}

	public void close() throws IOException {
		this.inputStream.close();
	}

	/**
	 * Each call builds a new decoder; an empty invalidChars drops malformed and unmappable input,
	 * otherwise each such sequence becomes invalidChars. An unknown charset or an unusable
	 * replacement raises ParserException.
	 */
	public CharsetDecoder getDecoder() {
		CharsetDecoder decoder;
		CodingErrorAction ca;
		try {
			Charset charset = Charset.forName(this.charset);
			decoder = charset.newDecoder();
			if(this.invalidChars.isEmpty()) {
				ca = CodingErrorAction.IGNORE;
			} else {
				ca = CodingErrorAction.REPLACE;
				decoder.replaceWith(this.invalidChars);
			}
		} catch(Exception e) {
			throw new ParserException(e);
		}

		decoder.onMalformedInput(ca);
		decoder.onUnmappableCharacter(ca);

		return decoder;
	}

}
