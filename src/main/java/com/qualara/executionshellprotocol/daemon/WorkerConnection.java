/*
 * An immutable, serializable host and port pair, carried in AvailableResponse so a caller can
 * reach the worker it was given.
 */
package com.qualara.executionshellprotocol.daemon;

import java.io.Serializable;

/**
 * Where a worker process listens.
 */
public class WorkerConnection implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String host;
	private final int port;

	public WorkerConnection(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
