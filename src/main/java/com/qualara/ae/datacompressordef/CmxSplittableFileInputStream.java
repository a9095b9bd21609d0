/*
 * Extends the key/value splittable reader with an initialize step that takes a generic input and
 * split.
 */
package com.qualara.ae.datacompressordef;

import java.io.IOException;

public abstract class CmxSplittableFileInputStream<I, T> extends SplittableFileInputStream {

	public abstract void initialize(I dfsInputStream, T fileSplit)
			throws IOException, InterruptedException;
}
