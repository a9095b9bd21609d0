package com.qualara.ae.sql;

import com.qualara.ae.sql.api.Table;
import com.qualara.ae.sql.context.SqlRender;
import com.qualara.ae.sql.context.SqlRenderContext;

import java.util.Set;

/**
 * An item of a select list, rendered with its alias by toSql and without it by toSqlWithoutAlias.
 */
public interface Selectable extends SqlRender {

    String getAlias();

    @Override
    void toSql(SqlRenderContext out);

    void toSqlWithoutAlias(SqlRenderContext out);

    void addReferencedTablesTo(Set<Table> tables);
}
