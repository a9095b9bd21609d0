/*
 * Builds a SQL function call as its name followed by its Matchable arguments, comma-separated
 * inside parentheses. An optional column name adds a double-quoted AS alias when rendered with
 * toSql, and also serves as the alias that Order refers to.
 */
package com.qualara.ae.sql.api;

import com.qualara.ae.sql.Matchable;
import com.qualara.ae.sql.Selectable;
import com.qualara.ae.sql.context.SqlRenderContext;
import com.qualara.ae.sql.expr.Expr;

import java.util.Set;

public class SqlFunction extends Expr  implements Matchable,Selectable{

	private final String functionName;
	private final Matchable[] arguments;
	private String columnName;

	public SqlFunction(String functionName, Matchable...arguments) {
		this.functionName = functionName;
		this.arguments = arguments;
	}
	
	public SqlFunction(String functionName, String columnName, Matchable...arguments) {
		this.functionName = functionName;
		this.arguments = arguments;
		this.columnName = columnName;
	}

	@Override
	public void toSql(SqlRenderContext out) {
		out.append(getExpr());
		// The alias is wrapped in literal double quotes whatever the database type, unlike Column,
		// which asks SqlQuirks.
		if(columnName != null && columnName.length() > 0){
			out.append(" AS ").append("\"").append(columnName).append(
			"\"");
		}
	}
	
	@Override
	public String getExpr() {
		// Each call renders the arguments afresh into a new context and returns its text; e.g.
		// name SUM with one argument rendering t.x gives "SUM(t.x)", and no arguments give
		// "SUM()".
		SqlRenderContext out = new SqlRenderContext(null);
		
		out.append(functionName).append("(");
		
		for(int i = 0; i < arguments.length; i++) {
			if(i > 0) {
				out.append(", ");
			}
			arguments[i].toSql(out);
		}
		
		out.append(")");
		return out.toSql();
	}
	
	@Override
	public void addReferencedTablesTo(Set<Table> tables) {
		// Gathers tables from every argument, so a function over columns of two tables reports
		// both.
		for(Matchable argument: arguments) {
		   argument.addReferencedTablesTo(tables);
		}
		
	}

	public String getColumnName() {
		return columnName;
	}
	
	/**
	 * Falls back to the function name when no column name was given; Order then renders the
	 * function itself, as the select list gives it no alias.
	 */
	@Override
	public String getAlias(){
		if(this.columnName!=null && this.columnName.length()>0){
		return this.columnName;
		}else {
		return this.functionName;
		}
	}
	
	/**
	 * Only the call itself, so with column name total this gives "SUM(t.x)" where toSql gives
	 * SUM(t.x) AS "total".
	 */
	@Override
	public void toSqlWithoutAlias(SqlRenderContext context) {
		context.append(getExpr());
	}
}
