package com.qualara.ae.sql.api;

/**
 * A whole SQL statement.
 */
public interface SqlStatement {

    String asSql();

    SqlStatement copy();

    void destroy();
}
