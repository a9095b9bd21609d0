package com.qualara.ae.localclient.commands;

import java.io.IOException;

/**
 * Receives a file's content chunk by chunk, as a worker reads it.
 */
public interface FileContentListener {

	void onFileContent(byte[] fileData) throws IOException;
}
