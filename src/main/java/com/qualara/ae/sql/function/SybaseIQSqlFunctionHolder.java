package com.qualara.ae.sql.function;

/**
 * Sybase IQ: the standard set.
 */
public class SybaseIQSqlFunctionHolder extends SqlFunctionHolder {

	public SybaseIQSqlFunctionHolder() {

	}
}
