/*
 * Maps database type keys to SQL function holders, filled in the constructor with one holder per
 * listed database. Callers look up a holder by a type string whose text before the first semicolon
 * is the key, and clear() empties every holder and then the map.
 */
package com.qualara.ae.sql.function;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SqlFunctionRegistrar {

	/**
	 * Lower-case key strings used to register holders; lookups must match them exactly because the
	 * map is case-sensitive.
	 */
	public static interface DBType {
		String Oracle = "oracle";
		String DB2 = "db2";
		String Teradata = "teradata";
		String Netezza = "netezza";
		String SQLServer = "sqlserver";
		String Mysql = "mysql";
		String PostgreSql = "postgresql";
		String SybaseIQ = "sybaseiq";
		String AmazonRedshift = "redshift";
		String Hive = "hive";
	}

	private final Map<String, SqlFunctionHolder> holders = new HashMap<String, SqlFunctionHolder>();

	public SqlFunctionRegistrar() {
		registerSqlFunctionHolder(DBType.Oracle, new OracleSqlFunctionHolder());
		registerSqlFunctionHolder(DBType.DB2, new DB2SqlFunctionHolder());
		registerSqlFunctionHolder(DBType.SQLServer,
				new SqlServerSqlFunctionHolder());
		registerSqlFunctionHolder(DBType.Netezza,
				new NetezzaSqlFunctionHolder());
		registerSqlFunctionHolder(DBType.Teradata,
				new TeradataSqlFunctionHolder());
		registerSqlFunctionHolder(DBType.Mysql, new MysqlSqlFunctionHolder());
		registerSqlFunctionHolder(DBType.PostgreSql,
				new PostgresqlSqlFunctionHolder());
		registerSqlFunctionHolder(DBType.SybaseIQ,
				new SybaseIQSqlFunctionHolder());
		// Redshift shares the PostgreSQL function set
		registerSqlFunctionHolder(DBType.AmazonRedshift,
				new PostgresqlSqlFunctionHolder());
		registerSqlFunctionHolder(DBType.Hive, new HiveSqlFunctionHolder());
	}

	public void registerSqlFunctionHolder(String sqltype,
			SqlFunctionHolder holder) {
		// Registering under an existing key replaces its holder, so callers can override a
		// default.
		this.holders.put(sqltype, holder);
	}

	public SqlFunctionHolder getSqlFunctionHolder(String type) {

        // only the part before the first ';' selects the holder
        String[] parts = type.split(";");
        
		// For example "oracle;x" selects the Oracle holder; an unknown key yields null, and a null
		// type throws.
		return this.holders.get(parts[0]);
	}

	public void clear() {
		Iterator<SqlFunctionHolder> ite = holders.values().iterator();
		while (ite.hasNext()) {
			SqlFunctionHolder holder = ite.next();
			holder.clear();
		}
		holders.clear();
	}
}
