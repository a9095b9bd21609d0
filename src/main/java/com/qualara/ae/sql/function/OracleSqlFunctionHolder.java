package com.qualara.ae.sql.function;

/**
 * Oracle: LOG takes a base and LOG10 is missing, so the natural and decimal logarithms are left out.
 */
public class OracleSqlFunctionHolder extends SqlFunctionHolder {

	public OracleSqlFunctionHolder() {
		remove("ln", "log10", "arcsinh", "arccosh", "arctanh");
	}
}
