/*
 * Wraps the streams supplied by the setup. Writing goes through a gzip compressor, and reading
 * goes through a gzip decompressor limited to a range counted in decompressed bytes. init must run
 * first, since every stream comes from the stored setup. Each createInputStream replaces the
 * tracked stream that getProgress and close use. Progress is only ever 0 or 1.
 */
package com.qualara.ae.datacompressor.codec;

import com.qualara.ae.datacompressordef.CompressedFileInputSplitBuilder;
import com.qualara.ae.datacompressordef.DataCompressorCodec;
import com.qualara.ae.datacompressordef.DataCompressorCodecException;
import com.qualara.ae.datacompressordef.DataCompressorSetup;
import com.qualara.ae.filesystem.FsInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The gzip codec: streams of the setup compressed or decompressed; positions count decompressed
 * bytes. A gzip stream cannot be split, so a range is read from the start.
 */
public class GZipCompressor implements DataCompressorCodec {

	private DataCompressorSetup setup;
	private Ranged current;

	@Override
	public void init(DataCompressorSetup params) {
		this.setup = params;
	}

	@Override
	public Class<?> getCodecClass() {
		return GZipCompressor.class;
	}

	@Override
	public OutputStream createOutputStream() throws DataCompressorCodecException {
		try {
			// GZIPOutputStream writes the gzip header when it is constructed, so an IOException
			// can surface here.
			return new GZIPOutputStream(setup.getOutputStream());
		} catch (IOException e) {
			throw new DataCompressorCodecException(e);
		}
	}

	@Override
	public OutputStream createBinaryOutputStream() {
		// The setup's raw stream, with no compression applied.
		return setup.getOutputStream();
	}

	@Override
	public FsInputStream createInputStream() throws DataCompressorCodecException {
		return createInputStream(0, Long.MAX_VALUE);
	}

	/** The decompressed bytes from start up to (not including) the absolute position end. */
	@Override
	public FsInputStream createInputStream(long start, long end) throws DataCompressorCodecException {
		try {
			// Decompression restarts from the beginning of the compressed input on every call;
			// bytes before start are decompressed and thrown away.
			current = new Ranged(new GZIPInputStream(setup.getInputStream()), end);
			// skip may return fewer bytes than asked, so it loops; a skip of 0 (end of data or end
			// of range) stops it. E.g. start 1000 with skips of 512 then 488 ends at pos 1000.
			while (current.pos < start && current.skip(start - current.pos) > 0) {
				// skipping to start
			}
			return current;
		} catch (IOException e) {
			throw new DataCompressorCodecException(e);
		}
	}

	@Override
	public boolean isSplittable() {
		return false;
	}

	@Override
	public boolean isSequenceFile() {
		return false;
	}

	@Override
	public float getProgress() {
		// A partly read range reports 0; only reaching end or the end of data reports 1.
		return current == null ? 0 : current.done ? 1 : 0;
	}

	@Override
	public String getName() {
		return "gzip";
	}

	@Override
	public void close() {
		if (current != null) {
			try {
				current.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** Not splittable: no splits to build. */
	@Override
	public CompressedFileInputSplitBuilder getInputSplitBuilder() {
		return null;
	}

	private static final class Ranged extends FsInputStream {

		private final InputStream in;
		private final long end;
		private long pos;
		private boolean done;

		Ranged(InputStream in, long end) {
			this.in = in;
			this.end = end;
		}

		@Override
		public long getPos() {
			return pos;
		}

		@Override
		public long getEndPos() {
			return end;
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			// Masking to 0–255 keeps a byte of 0xFF from being mistaken for -1, the end marker.
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			// Once pos reaches end the range is spent: it reports end of stream and marks done.
			if (pos >= end) {
				done = true;
				return -1;
			}
			// The request is capped at the bytes left in the range. E.g. end 100, pos 90, len 4096
			// reads at most 10. The minimum never exceeds len, so the int cast cannot overflow.
			int n = in.read(b, off, (int) Math.min(len, end - pos));
			if (n < 0) {
				done = true;
			} else {
				pos += n;
			}
			return n;
		}

		@Override
		public long skip(long n) throws IOException {
			// Never skips past end; pos advances by the count actually skipped.
			long s = in.skip(Math.min(n, end - pos));
			pos += s;
			return s;
		}

		@Override
		public void close() throws IOException {
			in.close();
		}
	}
}
