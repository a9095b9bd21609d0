package com.qualara.ae.sql.function;

/**
 * Teradata: the standard set.
 */
public class TeradataSqlFunctionHolder extends SqlFunctionHolder {

	public TeradataSqlFunctionHolder() {

	}
}
