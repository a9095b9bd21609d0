/*
 * Emits PI as a plain decimal literal taken from Math.PI rather than as a SQL function call, so it
 * reads no arguments, and reports its type as Real.
 */
package com.qualara.ae.sql.function.math;

import com.qualara.ae.sql.function.SqlArgumentDef;
import com.qualara.ae.sql.function.SqlFunctionDef;

/**
 * PI() Support for the sql dialect
 *
 */
public class SqlPi extends SqlFunctionDef {

    @Override
	public String toSql() {
        return String.valueOf(Math.PI);
    }

    @Override
	public String getName() {
        return "pi";
    }

    @Override
    public SqlArgumentDef.SqlType getSqlType() {
        return SqlArgumentDef.SqlType.Real;
    }

}
