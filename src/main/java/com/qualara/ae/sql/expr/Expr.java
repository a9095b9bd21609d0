/*
 * Base of expressions that render as their getExpr text, with no alias and no referenced tables
 * unless a subclass overrides them.
 */
package com.qualara.ae.sql.expr;

import com.qualara.ae.sql.Selectable;
import com.qualara.ae.sql.api.Table;
import com.qualara.ae.sql.context.SqlRenderContext;
import com.qualara.ae.sql.utils.SqlQuirks;

import java.util.Set;

/**
 * An expression: a select item or an operand, rendered as its expression text.
 */
public abstract class Expr implements Selectable {

    public abstract String getExpr();

    @Override
    public void toSql(SqlRenderContext out) {
        out.append(getExpr());
    }

    @Override
    public void toSqlWithoutAlias(SqlRenderContext out) {
        out.append(getExpr());
    }

    @Override
    public String getAlias() {
        return null;
    }

    @Override
    public void addReferencedTablesTo(Set<Table> tables) {
    }

    /**
     * This expression as a select item whose alias is quoted as the database type wants it.
     */
    public Selectable withDatabaseType(final String dbType) {
        // The wrapper delegates text, alias and tables to this expression and changes only toSql.
        // That appends AS and the alias, in double quotes when SqlQuirks calls the type quotable.
        // A null or empty alias, as the base class gives, renders the bare expression.
        final Expr expr = this;
        return new Expr() {
            @Override
            public String getExpr() {
                return expr.getExpr();
            }

            @Override
            public String getAlias() {
                return expr.getAlias();
            }

            @Override
            public void toSql(SqlRenderContext out) {
                out.append(getExpr());
                String alias = getAlias();
                if (alias != null && alias.length() > 0) {
                    out.append(" AS ").append(SqlQuirks.isQuotable(dbType) ? "\"" + alias + "\"" : alias);
                }
            }

            @Override
            public void addReferencedTablesTo(Set<Table> tables) {
                expr.addReferencedTablesTo(tables);
            }
        };
    }
}
