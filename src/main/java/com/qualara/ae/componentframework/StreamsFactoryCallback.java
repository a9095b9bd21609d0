package com.qualara.ae.componentframework;

/**
 * The host's factory of data streams, handed as is to the native layer with a session; no Java code calls it.
 */
public interface StreamsFactoryCallback {
}
