package com.qualara.ae.client.exception;

import com.qualara.utilities.i18n.LocMsg;

/**
 * A failure of the data source API: the store refused to create or delete a data source.
 */
public class DataSourceApiException extends ApiException {

	private static final long serialVersionUID = 1L;

	public DataSourceApiException(LocMsg msg, Throwable cause) {
		super(msg, cause);
	}
}
