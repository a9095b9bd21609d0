package com.qualara.ae.sql.function;

/**
 * Hive: no hyperbolic functions, no ATAN2 and no MOD (the % operator).
 */
public class HiveSqlFunctionHolder extends SqlFunctionHolder {

	public HiveSqlFunctionHolder() {
		remove("cosh", "sinh", "tanh", "arctan2", "%");
	}
}
