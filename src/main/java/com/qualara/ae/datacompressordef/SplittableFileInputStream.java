package com.qualara.ae.datacompressordef;

import com.qualara.ae.datacompressordef.binaries.Binary;
import com.qualara.ae.filesystem.FsInputStream;

import java.io.IOException;

/**
 * Splittable file input stream needs to be used to read "splittable" files.
 * 
 * Splittable means that the same file can be read several times, by using startPos and endPos params.
 */
public abstract class SplittableFileInputStream extends FsInputStream {

	/**
	 * Advances to the next key/value pair in the data input stream.
	 * 
	 * @return	boolean, where true indicates that the next key/value pair was read, false indicates that EOF was reached.
	 * @throws IOException
	 */
	public abstract boolean next() throws IOException;

	/**
	 * Current key in the data input stream.
	 * 
	 * @return	current value
	 * @throws IOException
	 */
	public abstract Binary getCurrentKey() throws IOException;

	/**
	 * Current value in the data input stream.
	 * 
	 * @return	current value
	 * @throws IOException
	 */
	public abstract Binary getCurrentValue() throws IOException;
}
