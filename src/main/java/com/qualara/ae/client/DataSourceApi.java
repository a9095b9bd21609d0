package com.qualara.ae.client;

/**
 * Data sources, as an ApiStub hands them out.
 */
public interface DataSourceApi {
}
