/*
 * Wraps the SQL text of the first argument in TANH(...), so nested expressions render first, and
 * reports Real as the result type whatever type that argument has.
 */
package com.qualara.ae.sql.function.math;

import com.qualara.ae.sql.function.SqlArgumentDef;
import com.qualara.ae.sql.function.SqlFunctionDef;

/**
 * TANH() Support for the sql dialect
 *
 */
public class SqlTanH extends SqlFunctionDef {

    private static final String SQL_PATTERN = "TANH(%s)";

    @Override
	public String toSql() {
        // Only args.get(0) is read, so any further arguments are left out of the SQL.
        return String.format(SQL_PATTERN, args.get(0).toSql());
    }

    @Override
	public String getName() {
        return "tanh";
    }

    @Override
    public SqlArgumentDef.SqlType getSqlType() {
        return SqlArgumentDef.SqlType.Real; 
    }

}
