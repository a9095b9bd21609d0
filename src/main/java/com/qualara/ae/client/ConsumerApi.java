package com.qualara.ae.client;

/**
 * Consumers' settings, as an ApiStub hands them out.
 */
public interface ConsumerApi {
}
