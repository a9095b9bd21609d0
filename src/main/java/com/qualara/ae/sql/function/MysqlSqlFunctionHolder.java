package com.qualara.ae.sql.function;

/**
 * MySQL and MariaDB: no hyperbolic functions (LOG is the natural logarithm).
 */
public class MysqlSqlFunctionHolder extends SqlFunctionHolder {

	public MysqlSqlFunctionHolder() {
		remove("cosh", "sinh", "tanh");
	}
}
