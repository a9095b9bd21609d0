package com.qualara.ae.client;

import com.qualara.ae.client.exception.DataSourceApiException;

/**
 * Data sources, as an ApiStub hands them out.
 */
public interface DataSourceApi {

	/** Removes the data source of that name, if there is one. */
	void deleteDataSource(String name) throws DataSourceApiException;
}
