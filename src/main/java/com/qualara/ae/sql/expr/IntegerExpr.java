/*
 * Renders a long integer literal in decimal form, negative values with a leading minus.
 */
package com.qualara.ae.sql.expr;

/**
 * A literal value.
 */
public class IntegerExpr extends Expr {

    private final long value;

    public IntegerExpr(long value) {
        this.value = value;
    }

    @Override
    public String getExpr() {
        return String.valueOf(value);
    }
}
