package com.qualara.ae.sql.function;

/**
 * Netezza: the standard set.
 */
public class NetezzaSqlFunctionHolder extends SqlFunctionHolder {

	public NetezzaSqlFunctionHolder() {

	}
}
