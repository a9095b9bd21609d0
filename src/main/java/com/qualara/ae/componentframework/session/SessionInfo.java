/*
 * Holds the native component pointer of a wrapper session as a long; toString shows it in hex, so
 * 255 becomes "session 0xff".
 */
package com.qualara.ae.componentframework.session;

/**
 * The native session of a wrapper.
 */
public class SessionInfo {

	private final long componentPtr;

	public SessionInfo(long pExtension) {
		this.componentPtr = pExtension;
	}

	public long getComponentPtr() {
		return componentPtr;
	}

	@Override
	public String toString() {
		return "session 0x" + Long.toHexString(componentPtr);
	}
}
