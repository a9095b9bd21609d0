/*
 * Renders inequality of two arguments with SQL's <> operator, although the operator is named != in
 * the dialect.
 */
package com.qualara.ae.sql.function.op.bool;

public class SqlNeq extends SqlBool {
    private static final String SQL_PATTERN = "((%s) <> (%s))";

    @Override
	public String toSql() {
        return String.format(SQL_PATTERN, args.get(0).toSql(), args.get(1).toSql());
    }

    @Override
	public String getName() {
        return "!=";
    }
}
