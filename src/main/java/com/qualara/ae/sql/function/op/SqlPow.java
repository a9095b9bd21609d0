/*
 * Renders the first argument raised to the second as POWER(a,b). The result type is Int only when
 * both operands report Int, and Real otherwise.
 */
package com.qualara.ae.sql.function.op;

import com.qualara.ae.sql.function.SqlArgumentDef;
import com.qualara.ae.sql.function.SqlFunctionDef;

/**
 * ^() Support for the sql dialect
 *
 */
public class SqlPow  extends SqlFunctionDef {
    private static final String SQL_PATTERN = "POWER((%s),(%s))";

    @Override
	public String toSql() {
        return String.format(SQL_PATTERN, args.get(0).toSql(), args.get(1).toSql());
    }

    @Override
    public SqlArgumentDef.SqlType getSqlType() {
        // Both types are checked, so Int^Int gives Int, while Int^Real or Field^Int gives Real.
        if (args.get(0).getSqlType() == SqlArgumentDef.SqlType.Int &&
                args.get(1).getSqlType() == SqlArgumentDef.SqlType.Int) {
            return SqlArgumentDef.SqlType.Int;
        } else {
            return SqlArgumentDef.SqlType.Real;
        }
    }

    @Override
	public String getName() {
        return "^";
    }
}
