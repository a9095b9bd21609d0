/*
 * Joins the first two arguments' SQL with OR, putting each operand and the whole in parentheses so
 * nesting keeps its grouping.
 */
package com.qualara.ae.sql.function.op.bool;

public class SqlOr extends SqlBool {
    private static final String SQL_PATTERN = "((%s) OR (%s))";

    @Override
	public String toSql() {
        return String.format(SQL_PATTERN, args.get(0).toSql(), args.get(1).toSql());
    }

    @Override
	public String getName() {
        return "or";
    }
}
