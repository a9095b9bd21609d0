package com.qualara.ae.helpers.db;

/**
 * Database types that take a path of their own when storing data.
 */
public class DBStoreUtils {

	public enum DBTYPE {
		HIVE("hive"), IMPALA("hive;flavor=impala"), BIGSQL("db2;flavor=bigsql"), BIGSQL_KNOX("db2;flavor=bigsql_knox");

		private final String value;

		private DBTYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private DBStoreUtils() {
	}
}
