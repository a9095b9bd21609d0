package com.qualara.ae.sql.function;

/**
 * SQL Server: no hyperbolic functions, no MOD (the % operator) and STDEV instead of STDDEV.
 */
public class SqlServerSqlFunctionHolder extends SqlFunctionHolder {

	public SqlServerSqlFunctionHolder() {
		remove("cosh", "sinh", "tanh", "%", "sdev");
	}
}
