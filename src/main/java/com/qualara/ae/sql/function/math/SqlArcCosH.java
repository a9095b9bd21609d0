/*
 * Builds arccosh of the first argument from SQRT and LOG, each wrapped in a CASE guard that yields
 * NULL outside its domain. The result type is Real.
 */
package com.qualara.ae.sql.function.math;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFunctionDef;

/*
 * arccosh(x) - the inverse hyperbolic cosine y of x
 */
public class SqlArcCosH extends SqlFunctionDef {

    public String toSql() {
        // y = arccosh(x) = ln(x + sqrt(x^2 - 1)) for |x| >= 1
        final String sqlLogFormat = "(CASE WHEN %s <= 0 THEN NULL ELSE LOG(%s) END)";
        final String sqlSqrtFormat = "(CASE WHEN %s < 0 THEN NULL ELSE SQRT(%s) END)";

        String X = args.get(0).toSql();
        String xPow2 = String.format("%s * %s - 1.0", X, X);
        String xPow2Sqrt = String.format(sqlSqrtFormat, xPow2, xPow2);
        String XPlusxPow2Sqrt = String.format("%s + %s", X, xPow2Sqrt);
        // Each guard repeats its operand text. For x = 1, x * x - 1.0 is 0, SQRT gives 0 and LOG(1
        // + 0) gives 0. A NULL from the SQRT guard makes the sum NULL.
        String ret = String.format(sqlLogFormat, XPlusxPow2Sqrt, XPlusxPow2Sqrt);
        return ret;
    }

    @Override
    public String getName() {
        return "arccosh";
    }
    
    public SqlType getSqlType() {
        return SqlType.Real;
    }
}
