package com.qualara.ae.sql;

import com.qualara.ae.sql.context.SqlRenderContext;

/**
 * A list of values, e.g. the right side of IN.
 */
public interface ValueSet {

    void toSql(SqlRenderContext out);
}
