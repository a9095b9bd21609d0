package com.qualara.ae.sql.function;

/**
 * An argument of a SQL function: a column, a constant or a nested function, with its SQL text
 * and its type.
 */
public abstract class SqlArgumentDef {

	public enum SqlType {
		Int, Real, Num, Str, Chr, Bool, Date, Time, Timestamp, Nothing, Field, Func, Unknown, List
	}

	public abstract String toSql();

	public abstract SqlType getSqlType();

	/**
	 * The type the argument was made from (List for a list argument); the SQL type otherwise.
	 */
	public SqlType getOrgiginalSqlType() {
		return getSqlType();
	}

	/**
	 * An argument given by its SQL text, e.g. a quoted column or a literal.
	 */
	public static SqlArgumentDef of(final String sql, final SqlType type) {
		return new SqlArgumentDef() {
			@Override
			public String toSql() {
				return sql;
			}

			@Override
			public SqlType getSqlType() {
				return type;
			}
		};
	}
}
