package com.qualara.ae.sql.api;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A table of a FROM clause: its name (null for a sub-query known by its alias only), its alias and
 * the database type, which decides the quoting. It knows the columns selected from it.
 */
public class Table {

    private final String name;
    private final String alias;
    private final String databaseType;
    private final Set<String> columns = new LinkedHashSet<String>();

    public Table(String name, String alias, String databaseType) {
        this.name = name;
        this.alias = alias;
        this.databaseType = databaseType;
    }

    public Table(String alias, String databaseType) {
        this(null, alias, databaseType);
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getDatabaseType() {
        return databaseType;
    }

    public void addColumn(String column) {
        columns.add(column);
    }

    public boolean exist(String column) {
        return columns.contains(column);
    }

    public Column getColumn(String column) {
        return new Column(this, column);
    }
}
