/*
 * Renders the first argument greater than or equal to the second with >=, putting operands and the
 * result in parentheses.
 */
package com.qualara.ae.sql.function.op.bool;

public class SqlGte extends SqlBool {
    private static final String SQL_PATTERN = "((%s) >= (%s))";

    @Override
	public String toSql() {
        return String.format(SQL_PATTERN, args.get(0).toSql(), args.get(1).toSql());
    }

    @Override
	public String getName() {
        return ">=";
    }
}
