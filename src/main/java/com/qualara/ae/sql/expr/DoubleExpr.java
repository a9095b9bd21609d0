/*
 * Renders a double through String.valueOf, so large values use exponent form, such as 1.0E10.
 */
package com.qualara.ae.sql.expr;

/**
 * A literal value.
 */
public class DoubleExpr extends Expr {

    private final double value;

    public DoubleExpr(double value) {
        this.value = value;
    }

    @Override
    public String getExpr() {
        return String.valueOf(value);
    }
}
