package com.qualara.ae.client.meta;

import java.io.InputStream;

/**
 * A range of a file: its bytes, its type, the range's size and the whole file's size.
 */
public interface FileContent {

	InputStream getInputStream();

	String getMimeType();

	long getSize();

	long getTotalSize();
}
