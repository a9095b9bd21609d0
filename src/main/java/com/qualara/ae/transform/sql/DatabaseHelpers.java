package com.qualara.ae.transform.sql;

import com.qualara.ae.helpers.db.DBStoreUtils;

/**
 * Helper function to differentiate properities between database system.
 */
public class DatabaseHelpers {

	//hide the ctor
	private DatabaseHelpers() {
		//intentionally empty
	}

	/**
	 * This method determines if a database type supports parallel read.
	 * @param dataBaseType The type of database.
	 * @return Returns true if the database type support parallel read, false otherwise.
	 */
	public static boolean supportsParallelRead(String dataBaseType) {
        // Only BIGSQL, BIGSQL_KNOX, HIVE and IMPALA return true, and any other value returns
        // false. The comparison calls equals on each enum value rather than on the argument, so a
        // null type also returns false without throwing.
        return (DBStoreUtils.DBTYPE.BIGSQL.getValue().equals(dataBaseType)
                || DBStoreUtils.DBTYPE.BIGSQL_KNOX.getValue().equals(dataBaseType)
                || DBStoreUtils.DBTYPE.HIVE.getValue().equals(dataBaseType) || DBStoreUtils.DBTYPE.IMPALA.getValue().equals(
                dataBaseType));
	}

	/**
	 * This method determines if a database type supports "Create View" command in SQL.
	 * @param dataBaseType The type of database.
	 * @return Returns true if the database type supports "Create View" command in SQL, false otherwise.
	 */
    public static boolean supportViewCreate(String dataBaseType) { // TODO Need to come up with better implementation if there are further differences b/w databases
        return true; // TO-DO: provide and use implementation
    }

}
