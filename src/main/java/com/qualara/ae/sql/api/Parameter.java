package com.qualara.ae.sql.api;

import com.qualara.ae.sql.Matchable;
import com.qualara.ae.sql.context.SqlRenderContext;

import java.util.Set;

/**
 * Prepared statement Parameter. by default it will be '?';
 * 
 *
 */
public class Parameter implements Matchable {

	/**
	 * Always a single positional placeholder, so values bind by their position in the prepared
	 * statement.
	 */
	@Override
	public void toSql(SqlRenderContext out) {
		out.append("?");
		
	}

	@Override
	public void addReferencedTablesTo(Set<Table> tables) {
		//Empty implementation because the Parameter class does not have table objects referenced
	}

}
