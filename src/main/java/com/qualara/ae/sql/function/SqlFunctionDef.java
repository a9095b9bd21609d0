package com.qualara.ae.sql.function;

import java.util.ArrayList;
import java.util.List;

/**
 * A function of a SQL dialect: renders itself from its arguments. A function is itself an
 * argument of an enclosing one.
 */
public abstract class SqlFunctionDef extends SqlArgumentDef {

	protected List<SqlArgumentDef> args = new ArrayList<SqlArgumentDef>();

	public SqlFunctionDef withArgs(List<SqlArgumentDef> arguments) {
		this.args = new ArrayList<SqlArgumentDef>(arguments);
		return this;
	}

	public abstract String getName();
}
