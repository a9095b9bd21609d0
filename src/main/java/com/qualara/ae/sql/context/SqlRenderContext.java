package com.qualara.ae.sql.context;

/**
 * The buffer SQL text is rendered into.
 */
public class SqlRenderContext {

    private final StringBuilder sql = new StringBuilder();

    /**
     * The parent context whose text this one continues, or null.
     */
    public SqlRenderContext(SqlRenderContext parent) {
        if (parent != null) {
            sql.append(parent.toSql());
        }
    }

    public SqlRenderContext append(String text) {
        sql.append(text);
        return this;
    }

    public SqlRenderContext append(char c) {
        sql.append(c);
        return this;
    }

    /**
     * Writes the text as a separate word: a space before it when needed and one after it.
     */
    public SqlRenderContext appendln(String text) {
        if (sql.length() > 0 && sql.charAt(sql.length() - 1) != ' ') {
            sql.append(' ');
        }
        sql.append(text).append(' ');
        return this;
    }

    public String toSql() {
        return sql.toString();
    }

    @Override
    public String toString() {
        return toSql();
    }
}
