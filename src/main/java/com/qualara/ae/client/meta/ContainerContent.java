package com.qualara.ae.client.meta;

import java.io.InputStream;

/**
 * One item of a container: its bytes, type and size.
 */
public interface ContainerContent {

	InputStream getInputStream();

	String getMimeType();

	long getSize();
}
