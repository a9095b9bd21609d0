package com.qualara.utilities.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

/**
 * Reads characters from a byte stream and keeps count of the bytes they took, so that a reader of a
 * split knows when it has passed the split's end.
 */
public class PositionalInputReader implements Closeable {

	private final InputStream in;
	private final CharsetDecoder decoder;
	private final long expectedLength;
	private final byte[] buffer;
	private int bufferPos = 0;
	private int bufferLen = 0;
	private final ByteBuffer pending = ByteBuffer.allocate(16);
	private final CharBuffer chars = CharBuffer.allocate(64);
	private long bytesConsumed = 0;
	private boolean endOfInput = false;

	/**
	 * @param expectedLength the bytes this reader is expected to read; Long.MAX_VALUE when unbounded
	 */
	public PositionalInputReader(InputStream in, CharsetDecoder decoder, int bufferSize, long expectedLength) {
		this.in = in;
		this.decoder = decoder;
		this.expectedLength = expectedLength;
		this.buffer = new byte[Math.max(bufferSize, 1)];
		chars.flip();
	}

	/**
	 * @return the next character, or -1 at the end of the stream
	 */
	public int read() throws IOException {
		while (!chars.hasRemaining()) {
			if (endOfInput) {
				return -1;
			}
			chars.clear();
			int b = nextByte();
			if (b < 0) {
				endOfInput = true;
			} else {
				pending.put((byte) b);
				bytesConsumed++;
			}
			pending.flip();
			CoderResult result = decoder.decode(pending, chars, endOfInput);
			if (result.isError()) {
				result.throwException();
			}
			if (endOfInput) {
				decoder.flush(chars);
			}
			pending.compact();
			chars.flip();
		}
		return chars.get();
	}

	private int nextByte() throws IOException {
		if (bufferPos == bufferLen) {
			bufferLen = in.read(buffer, 0, buffer.length);
			bufferPos = 0;
			if (bufferLen <= 0) {
				bufferLen = 0;
				return -1;
			}
		}
		return buffer[bufferPos++] & 0xff;
	}

	/**
	 * @return true once the characters read took more bytes than expected
	 */
	public boolean hasReadBeyondExpected() {
		return bytesConsumed > expectedLength;
	}

	/**
	 * @return the bytes read over the bytes expected
	 */
	public float getPercentComplete() {
		return expectedLength <= 0 ? 1f : (float) ((double) bytesConsumed / expectedLength);
	}

	public void close() throws IOException {
		in.close();
	}
}
