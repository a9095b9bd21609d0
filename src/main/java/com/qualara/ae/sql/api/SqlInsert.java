/*
 * Renders an INSERT INTO statement for a target table followed by the SQL of a query. Table and
 * query must be set before rendering, either through the constructor or the setters.
 */
package com.qualara.ae.sql.api;

import com.qualara.ae.sql.SQLBuilderMessages;
import com.qualara.ae.sql.context.SqlRender;
import com.qualara.ae.sql.context.SqlRenderContext;
import com.qualara.ae.sql.exception.SqlGenxception;
import com.qualara.ae.sql.utils.SqlUtils;
import com.qualara.utilities.i18n.LocMsg;

/**
 * Renders the insert statement as sql
 *  
 *
 */
public class SqlInsert implements SqlRender, SqlStatement {

	private Table newTable = null;
	private SqlQuery sqlQuery = null;

	public SqlInsert() {
	}

	public SqlInsert(Table table, SqlQuery sqlQuery) {
		this.newTable = table;
		this.sqlQuery = sqlQuery;
	}

	@Override
	public void toSql(SqlRenderContext context) {
		// Both checks throw a SqlGenxception with a localized message before anything is appended,
		// so a failed render leaves the context untouched.
		if (newTable == null || newTable.getName() == null) {
			throw new SqlGenxception(new LocMsg(
					SQLBuilderMessages.INSERT_TABLE_NULL, new Object[0]));
		}
		if (sqlQuery == null) {
			throw new SqlGenxception(new LocMsg(SQLBuilderMessages.NO_DATA, new Object[0]));
		}
		// The table name goes through quotateTableName unless the database type is mysql, compared
		// ignoring case; the query is rendered to its own string through asSql and then appended.
		if(!newTable.getDatabaseType().equalsIgnoreCase("mysql")){
			context.append("INSERT INTO ").append(SqlUtils.quotateTableName(newTable.getName()))
					.append(" ").append(sqlQuery.asSql());
		}else {
			context.append("INSERT INTO ").append(newTable.getName())
			.append(" ").append(sqlQuery.asSql());
		}	
	}
	@Override
	public String asSql() {
		return SqlUtils.toSql(this);
	}

	@Override
	public String toString() {
		return this.asSql();
	}

	public Table getTable() {
		return newTable;
	}

	public void setTable(Table newTable) {
		this.newTable = newTable;
	}

	public SqlQuery getSqlQuery() {
		return sqlQuery;
	}

	public void setSqlQuery(SqlQuery sqlQuery) {
		this.sqlQuery = sqlQuery;
	}

	@Override
	public SqlInsert copy() {
		// Returns this same instance, so the "copy" shares its table and query, and destroying one
		// destroys the query of the other.
		return this;
	}

	@Override
	public void destroy() {
		// The query is destroyed as owned by this insert, while the table reference is only
		// cleared.
		this.newTable = null;
		if (this.sqlQuery != null) {
			this.sqlQuery.destroy();
		}
	}
}
