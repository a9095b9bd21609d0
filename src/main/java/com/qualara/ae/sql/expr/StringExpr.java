/*
 * Renders a quoted string literal with inner single quotes doubled, so it's becomes 'it''s'.
 */
package com.qualara.ae.sql.expr;

/**
 * A literal value.
 */
public class StringExpr extends Expr {

    private final String value;

    public StringExpr(String value) {
        this.value = value;
    }

    @Override
    public String getExpr() {
        return "'" + value.replace("'", "''") + "'";
    }
}
