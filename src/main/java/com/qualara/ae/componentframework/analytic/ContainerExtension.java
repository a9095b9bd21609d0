package com.qualara.ae.componentframework.analytic;

/**
 * A container that may travel as bytes instead of a file: an input with its bytes, or an output asked for as
 * bytes (stream data null).
 */
public class ContainerExtension extends Container {

	private final boolean streamContainer;
	private final byte[] streamData;

	public ContainerExtension(String id, String path) {
		super(id, path);
		this.streamContainer = false;
		this.streamData = null;
	}

	public ContainerExtension(String id, byte[] streamData) {
		super(id, null);
		this.streamContainer = true;
		this.streamData = streamData;
	}

	public boolean isStreamContainer() {
		return streamContainer;
	}

	public byte[] getStreamData() {
		return streamData;
	}
}
