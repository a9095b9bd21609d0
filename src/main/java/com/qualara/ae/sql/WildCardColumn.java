package com.qualara.ae.sql;

import com.qualara.ae.sql.api.Table;
import com.qualara.ae.sql.context.SqlRenderContext;

/**
 * Select all fields from a table (e.g select * from SEER)
 *
 */
public class WildCardColumn extends Projection {

    public WildCardColumn(Table table) {
        super(table);
    }

    @Override
    public void toSql(SqlRenderContext out) {
        out.append(getTable().getAlias()).append(".*");
    }

    /**
     * Always null, since a table-wide wildcard such as t.* cannot carry an AS alias.
     */
    @Override
    public String getAlias() {
        return null;
    }
}
