/*
 * Renders the day of the month for DB2 by wrapping the first argument's SQL in DATE() and then
 * DAY(), with an Int result.
 */
package com.qualara.ae.sql.function.db2.date;

import com.qualara.ae.sql.function.SqlArgumentDef;
import com.qualara.ae.sql.function.SqlFunctionDef;

import java.util.List;

public class DB2SqlDay extends SqlFunctionDef {

	private static String FORMATTER = "DAY(DATE(%s))";

	public String toSql() {

		List<SqlArgumentDef> parms = this.args;

		// Arguments after the first are never read.
		String arg1 = parms.get(0).toSql();
		
		String baseSql = String.format(FORMATTER, arg1);
		return baseSql ;
	}

	public SqlType getSqlType() {
		return SqlType.Int;
	}
	
    @Override
    public String getName() {
		return "day";
	}
}
