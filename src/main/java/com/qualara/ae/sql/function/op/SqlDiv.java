/*
 * Renders division of the first argument by the second as a guarded CASE expression that yields
 * NULL for a zero divisor, and types the result as Real.
 */
package com.qualara.ae.sql.function.op;

import com.qualara.ae.sql.function.SqlArgumentDef;
import com.qualara.ae.sql.function.SqlFunctionDef;

/**
 * /() Support for the sql dialect
 *
 */
public class SqlDiv  extends SqlFunctionDef {

    /**
     * Multiplying by 1.0 makes integer operands divide as decimals, so 7 and 2 give 3.5, not 3.
     */
    private static final String SQL_PATTERN = "((CASE WHEN %s = 0 THEN NULL ELSE ((1.0 * (%s)) / (%s)) END))";

    @Override
	public String toSql() {
        String arg0 = args.get(0).toSql();
        String arg1 = args.get(1).toSql();
        // The divisor's SQL text appears twice: once in the zero test and once as the divisor.
        return String.format(SQL_PATTERN, arg1, arg0, arg1);
    }

    @Override
    public SqlArgumentDef.SqlType getSqlType() {
        return SqlArgumentDef.SqlType.Real;
    }

    @Override
	public String getName() {
        return "/";
    }
}
