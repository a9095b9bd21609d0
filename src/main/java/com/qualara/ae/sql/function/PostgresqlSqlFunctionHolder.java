package com.qualara.ae.sql.function;

/**
 * PostgreSQL: LOG is the decimal logarithm, so the functions that take the natural one through LOG are left out.
 */
public class PostgresqlSqlFunctionHolder extends SqlFunctionHolder {

	public PostgresqlSqlFunctionHolder() {
		remove("ln", "arcsinh", "arccosh", "arctanh");
	}
}
