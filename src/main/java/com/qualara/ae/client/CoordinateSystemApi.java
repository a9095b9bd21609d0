package com.qualara.ae.client;

/**
 * Coordinate systems, as an ApiStub hands them out.
 */
public interface CoordinateSystemApi {
}
