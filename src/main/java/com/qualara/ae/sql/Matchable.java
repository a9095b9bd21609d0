package com.qualara.ae.sql;

import com.qualara.ae.sql.api.Table;
import com.qualara.ae.sql.context.SqlRender;
import com.qualara.ae.sql.context.SqlRenderContext;

import java.util.Set;

/**
 * Something that can stand in a condition or as a function argument.
 */
public interface Matchable extends SqlRender {

    @Override
    void toSql(SqlRenderContext out);

    void addReferencedTablesTo(Set<Table> tables);
}
