/*
 * Renders DB2's CURRENT TIMESTAMP special register, reads no arguments, and types the result as
 * Timestamp.
 */
package com.qualara.ae.sql.function.db2.date;

import com.qualara.ae.sql.function.SqlFunctionDef;

public class DB2SqlNow extends SqlFunctionDef {

	private final String SQL_NOW = "CURRENT TIMESTAMP";

	public String toSql() {

		return SQL_NOW;
	}

	public SqlType getSqlType() {
		return SqlType.Timestamp;
	}

    @Override
    public String getName() {
		return "now";
	}
}
