/*
 * Negates the SQL of the first argument with NOT, putting that argument in parentheses so its
 * inner operators bind first.
 */
package com.qualara.ae.sql.function.op.bool;

public class SqlNot extends SqlBool {
    private static final String SQL_PATTERN = "NOT (%s)";

    @Override
	public String toSql() {
        return String.format(SQL_PATTERN, args.get(0).toSql());
    }

    @Override
	public String getName() {
        return "!";
    }
}
