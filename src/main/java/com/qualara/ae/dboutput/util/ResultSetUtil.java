package com.qualara.ae.dboutput.util;

import java.sql.ResultSet;

public class ResultSetUtil {

	private ResultSetUtil() {
	}

	/**
	 * The JDBC fetch size (rows per round trip), Integer.MAX_VALUE when unset or unreadable.
	 */
	public static int getFetchedSize(ResultSet resultSet) {
		try {
			int row = resultSet.getFetchSize();
			return row <= 0 ? Integer.MAX_VALUE : row;
		} catch (Exception e) {
			return Integer.MAX_VALUE;
		}
	}
}
