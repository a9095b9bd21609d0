package com.qualara.ae.sql.api;

import com.qualara.ae.sql.Selectable;
import com.qualara.ae.sql.context.SqlRender;
import com.qualara.ae.sql.context.SqlRenderContext;
import com.qualara.ae.sql.expr.Expr;
import com.qualara.ae.sql.utils.SqlUtils;
import com.qualara.utilities.strings.StringUtils;

import java.util.Set;

/**
 * OrderBy clause Renderer
 *
 */
public class Order implements SqlRender {

    /**
     * In a database, sorting refers to idea of collating the data in an ordered sequence, either ascending or descending.
     * 
     */
    public static final boolean ASCENDING = false;
    /**
     * These are values for the descending argument. Only true appends DESC, and ascending relies
     * on the SQL default.
     */
    public static final boolean DESCENDING = true;

    /**
     * The column or expression to sort by.
     */
    private Selectable column;

    /**
     * The sorting order will be in descending or ascending
     */
    private boolean isDescending;

    private boolean nullsMax;

    /**
     * The constructor -Initialize the orderby field with sorting order
     * 
     * @param selectable
     * @param descending
     */
    public Order(Selectable selectable, boolean descending) {
        this.column = selectable;
        this.isDescending = descending;
    }

    /**
     * nullsMax: the database sorts nulls as the largest value, so they are put first when
     * ascending and last when descending, as nulls are the smallest values otherwise.
     */
    public Order(Selectable selectable, Boolean descending, boolean nullsMax) {
        this(selectable, descending != null && descending.booleanValue());
        this.nullsMax = nullsMax;
    }

    public Selectable getColumn() {
        return column;
    }

    @Override
    public void toSql(SqlRenderContext out) {
        // SqlFunction is tested before Expr because it is also an Expr. Functions are referenced
        // by their quoted alias instead of being rendered again; one without a column name has no
        // alias in the select list, so it is rendered again.
        if(column instanceof SqlFunction) {
        	if(column instanceof Column){
        		String dbtype=((Column) column).getTable().getDatabaseType();
        		if(!"mysql".equalsIgnoreCase(dbtype))
        			out.append(SqlUtils.quotateString(column.getAlias())); 
        		else
        			out.append(" convert("+ column.getAlias() +" USING binary) ");
        	}else if(StringUtils.isEmpty(((SqlFunction) column).getColumnName())){
        		column.toSqlWithoutAlias(out);
        	}else{
        		out.append(SqlUtils.quotateString(column.getAlias()));
        	}
        } else if (column instanceof Expr) {
        	// Other expressions go out as their raw expression text with no alias.
        	out.append(((Expr) column).getExpr());
        	} else {
            // Plain columns are written without AS, since an alias is not valid in ORDER BY.
            column.toSqlWithoutAlias(out);
        }
        if(isDescending) {
            out.append(" DESC");
        }
        if (nullsMax) {
            out.append(isDescending ? " NULLS LAST" : " NULLS FIRST");
        }
    }
    
    public void addReferencedTablesTo(Set<Table> tables) {
        column.addReferencedTablesTo(tables);
    }
}
