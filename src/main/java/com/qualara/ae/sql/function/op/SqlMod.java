package com.qualara.ae.sql.function.op;

import com.qualara.ae.sql.function.SqlArgumentDef;
import com.qualara.ae.sql.function.SqlFunctionDef;

/**
 * MOD() Support for the sql dialect
 *
 */
public class SqlMod  extends SqlFunctionDef {

    private static final String SQL_PATTERN = "((CASE WHEN %s = 0 THEN NULL ELSE MOD((%s), (%s)) END))";

    @Override
	public String toSql() {
        String arg0 = args.get(0).toSql();
        String arg1 = args.get(1).toSql();
        // The divisor text appears twice, so a zero divisor yields NULL instead of reaching MOD.
        return String.format(SQL_PATTERN, arg1, arg0, arg1);
    }

    @Override
    public SqlArgumentDef.SqlType getSqlType() {
        // Int only when both operands are Int: 7 % 2 is Int, 7 % 2.5 is Real.
        if (args.get(0).getSqlType() == SqlArgumentDef.SqlType.Int &&
                args.get(1).getSqlType() == SqlArgumentDef.SqlType.Int) {
            return SqlArgumentDef.SqlType.Int;
        } else {
            return SqlArgumentDef.SqlType.Real;
        }
    }

    @Override
	public String getName() {
        return "%";
    }
}
