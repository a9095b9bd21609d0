/*
 * A select item bound to one table. Rendering without an alias falls back to the subclass's full
 * toSql, and that table is the only referenced table it reports.
 */
package com.qualara.ae.sql;

import com.qualara.ae.sql.api.Table;
import com.qualara.ae.sql.context.SqlRenderContext;

import java.util.Set;

/**
 * A select-list item taken from one table.
 */
public abstract class Projection implements Selectable {

    private final Table table;

    public Projection(Table table) {
        this.table = table;
    }

    public Table getTable() {
        return table;
    }

    @Override
    public void toSqlWithoutAlias(SqlRenderContext out) {
        toSql(out);
    }

    @Override
    public void addReferencedTablesTo(Set<Table> tables) {
        tables.add(table);
    }
}
