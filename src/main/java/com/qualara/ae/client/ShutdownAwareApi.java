package com.qualara.ae.client;

/**
 * An API that can shut down what it runs on.
 */
public interface ShutdownAwareApi {

	void shutdown();
}
