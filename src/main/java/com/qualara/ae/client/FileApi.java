package com.qualara.ae.client;

import com.qualara.ae.client.exception.ApiException;
import com.qualara.utilities.path.Path;

import java.io.InputStream;

/**
 * Files of the user's projects and data sources.
 */
public interface FileApi {

	void createFile(Path path, String mimeType, InputStream content, boolean overwrite) throws ApiException;

	/** Writes the content with no mime type given. */
	default void createFile(Path path, InputStream content, boolean overwrite) throws ApiException {
		createFile(path, null, content, overwrite);
	}
}
