/*
 * Holds a list of SQL expressions, either a caller's collection or one built by wrapping each
 * string, long, double, BigDecimal or Date argument in its matching expression type, and renders
 * them in iteration order separated by commas.
 */
package com.qualara.ae.sql;

import com.qualara.ae.sql.context.SqlRenderContext;
import com.qualara.ae.sql.expr.BigDecimalExpr;
import com.qualara.ae.sql.expr.DateTimeExpr;
import com.qualara.ae.sql.expr.DoubleExpr;
import com.qualara.ae.sql.expr.Expr;
import com.qualara.ae.sql.expr.IntegerExpr;
import com.qualara.ae.sql.expr.StringExpr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class ExprValueSet implements ValueSet {

    private final Collection<Expr> exprs;

    /**
     * The collection is stored by reference, not copied, so later changes to it show up in the
     * rendered SQL.
     */
    public ExprValueSet(Collection<Expr> exprs) {
        this.exprs = exprs;
    }

    public ExprValueSet(String... values) {
        // Presized to the argument count; calling with no arguments gives an empty list, which
        // renders nothing.
        this.exprs = new ArrayList<Expr>(values.length);
        for (String value : values) {
            exprs.add(new StringExpr(value));
        }
    }

    public ExprValueSet(long... values) {
        this.exprs = new ArrayList<Expr>(values.length);
        for (long value : values) {
            exprs.add(new IntegerExpr(value));
        }
    }

    public ExprValueSet(double... values) {
        this.exprs = new ArrayList<Expr>(values.length);
        for (double value : values) {
            exprs.add(new DoubleExpr(value));
        }
    }

    public ExprValueSet(BigDecimal... values) {
        this.exprs = new ArrayList<Expr>(values.length);
        for (BigDecimal value : values) {
            exprs.add(new BigDecimalExpr(value));
        }
    }
    
    
    public ExprValueSet(Date... values) {
        this.exprs = new ArrayList<Expr>(values.length);
        for (Date value : values) {
            exprs.add(new DateTimeExpr(value));
        }
    }
    
    @Override
    public void toSql(SqlRenderContext out) {
        Iterator<Expr> it = exprs.iterator();
        while (it.hasNext()) {
            Expr expr = it.next();
            expr.toSql(out);
            // The separator is written only when another item follows, so three values render as
            // "a, b, c" with no trailing comma.
            if (it.hasNext()) {
                out.append(", ");
            }
        }
    }
}
