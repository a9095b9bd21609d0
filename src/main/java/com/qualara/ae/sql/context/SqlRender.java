package com.qualara.ae.sql.context;

/**
 * Renders itself as SQL text into a context.
 */
public interface SqlRender {

    void toSql(SqlRenderContext out);
}
