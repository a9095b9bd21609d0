package com.qualara.ae.client;

/**
 * The engine's health, as an ApiStub hands them out.
 */
public interface HealthApi {
}
