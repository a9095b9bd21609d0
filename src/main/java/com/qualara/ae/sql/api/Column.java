/*
 * Renders one named column of a table as the table alias, a dot and the column name, optionally
 * followed by AS and an alias. Quoting of both names is chosen per table database type through
 * SqlQuirks. Equality and hashing use only the column name and alias, never the table.
 */
package com.qualara.ae.sql.api;

import com.qualara.ae.sql.Matchable;
import com.qualara.ae.sql.Projection;
import com.qualara.ae.sql.context.SqlRenderContext;
import com.qualara.ae.sql.utils.SqlQuirks;
import com.qualara.ae.sql.utils.SqlUtils;

public class Column extends Projection implements Matchable, AliasProvider, NamedSqlRender {

   

    private final String columnName;

    /**
     * Unlike the column name this stays mutable through setAlias, and it is part of equals and
     * hashCode, so changing it while the column sits in a hash set breaks lookups.
     */
    private String aliasName;

    public Column(Table table, String name) {
        super(table);
        this.columnName = name;
    }

    public Column(Table table, String name, String alias) {
        this(table, name);
        this.aliasName = alias;
    }

    
    @Override
    public String getName() {
        return columnName;
    }

    @Override
    public String getAlias() {
        return aliasName;
    }

    public void setAlias(String alias) {
        this.aliasName = alias;
    }
    @Override
    public void toSql(SqlRenderContext out) {
        // Every type SqlQuirks quotes gets the column name quoted through SqlUtils, the others
        // (mysql, hive) the bare name.
        if(SqlQuirks.isQuotable(this.getTable().getDatabaseType())){
            out.append(getTable().getAlias()).append(".").append(SqlUtils.quotateString(getName()));
        }else {
            out.append(getTable().getAlias()).append(".").append(getName());
        }
        // A null or empty alias writes no AS clause; otherwise the alias is followed by a space,
        // so for a type that is not quotable, table alias t, column price and alias p render as
        // "t.price AS p ".
        if (aliasName != null && aliasName.length() > 0) {
            if(SqlQuirks.isQuotable(this.getTable().getDatabaseType())){
                out.append(" AS ").append(SqlUtils.quotateString(aliasName)).append(' ');
            }else {
                out.append(" AS ").append(aliasName).append(' ');
            }
        }
    }


    /**
     * Matches equals by using the alias and column name only; two columns of different tables with
     * the same name and alias hash and compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((aliasName == null) ? 0 : aliasName.hashCode());
        result = prime * result
                + ((columnName == null) ? 0 : columnName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null){
            return false;
         }
        // getClass rather than instanceof, so an instance of a subclass is never equal to a plain
        // Column.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Column other = (Column) obj;
        if (aliasName == null) {
            if (other.aliasName != null) {
                return false;
            }
        } else if (!aliasName.equals(other.aliasName)) {
            return false;
        }
        if (columnName == null) {
            if (other.columnName != null) {
                return false;
            }
        } else if (!columnName.equals(other.columnName)) {
            return false;
        }
        return true;
    }

	/**
	 * The same prefix as toSql without the AS part; Order calls this for selectables that are
	 * neither functions nor Exprs.
	 */
	@Override
	public void toSqlWithoutAlias(SqlRenderContext out) {
		if(SqlQuirks.isQuotable(this.getTable().getDatabaseType())){
            out.append(getTable().getAlias()).append(".").append(SqlUtils.quotateString(getName()));
        }else {
            out.append(getTable().getAlias()).append(".").append(getName());
        }
		
	}
}
