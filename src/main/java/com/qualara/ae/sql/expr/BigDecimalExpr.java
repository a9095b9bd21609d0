/*
 * Renders a decimal literal in plain notation, so 1E+3 is written as 1000, not in exponent form.
 */
package com.qualara.ae.sql.expr;

/**
 * A literal value.
 */
public class BigDecimalExpr extends Expr {

    private final java.math.BigDecimal value;

    public BigDecimalExpr(java.math.BigDecimal value) {
        this.value = value;
    }

    @Override
    public String getExpr() {
        return value.toPlainString();
    }
}
