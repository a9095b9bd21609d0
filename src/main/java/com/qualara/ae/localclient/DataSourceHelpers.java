package com.qualara.ae.localclient;

import com.qualara.ae.persistence.DataSourcesStore;
import com.qualara.ae.persistence.data.DataSource;

/**
 * Reads data-source settings for the file helpers.
 */
public class DataSourceHelpers {

	/** The data-source attribute holding the regular expression its files match. */
	public static final String REGEX_FILE_MATCH = "regexFileMatch";

	private DataSourceHelpers() {
	}

	/**
	 * The regular expression the data source's files (under any of its paths) match; null (all
	 * files) when the attribute is not set.
	 */
	public static String getPattern(DataSourcesStore store, String dsName, String path) {
		DataSource ds = store.getDataSource(dsName);
		if (ds == null) {
			return null;
		}
		return ds.getAttributes().get(REGEX_FILE_MATCH);
	}
}
