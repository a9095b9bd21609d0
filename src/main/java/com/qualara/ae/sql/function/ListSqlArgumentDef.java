/*
 * Holds a list argument as its items' ready SQL texts, joined by commas without spaces in
 * parentheses: a and b give (a,b), and an empty list gives (). getSqlType reports the item type,
 * while getOrgiginalSqlType reports List.
 */
package com.qualara.ae.sql.function;

import java.util.List;

/**
 * A list argument: its items' SQL texts, rendered as "(a,b,c)".
 */
public class ListSqlArgumentDef extends SqlArgumentDef {

	private final List<String> args;
	private final SqlType itemType;

	public ListSqlArgumentDef(List<String> args, SqlType itemType) {
		this.args = args;
		this.itemType = itemType;
	}

	public Iterable<String> getArgs() {
		return args;
	}

	@Override
	public String toSql() {
		return "(" + String.join(",", args) + ")";
	}

	@Override
	public SqlType getSqlType() {
		return itemType;
	}

	@Override
	public SqlType getOrgiginalSqlType() {
		return SqlType.List;
	}
}
