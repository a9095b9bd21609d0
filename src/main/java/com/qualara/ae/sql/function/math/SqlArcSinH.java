/*
 * Builds arcsinh of the first argument from SQRT and LOG, each wrapped in a CASE guard that yields
 * NULL outside its domain. The result type is Real.
 */
package com.qualara.ae.sql.function.math;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFunctionDef;

/*
 * arcsinh(x) - the inverse hyperbolic sine y of x
 */
public class SqlArcSinH extends SqlFunctionDef {

    public String toSql() {
        final String sqlLogFormat = "(CASE WHEN %s <= 0 THEN NULL ELSE LOG(%s) END)";
        final String sqlSqrtFormat = "(CASE WHEN %s < 0 THEN NULL ELSE SQRT(%s) END)";

        // y = arcsinh(x) = ln(x + sqrt(x^2 + 1))
        String X = args.get(0).toSql();
        String xPow2 = String.format("%s * %s + 1.0", X, X);
        String xPow2Sqrt = String.format(sqlSqrtFormat, xPow2, xPow2);
        String XPlusxPow2Sqrt = String.format("%s + %s", X, xPow2Sqrt);
        // For x = 0 the sum is 0 + SQRT(1.0) = 1, and LOG returns 0. Since x * x + 1.0 is at least
        // 1 for any real x, such input does not reach the SQRT guard's NULL branch.
        String ret = String.format(sqlLogFormat, XPlusxPow2Sqrt, XPlusxPow2Sqrt);
        return ret;
    }

    @Override
    public String getName() {
        return "arcsinh";
    }
    
    public SqlType getSqlType() {
        return SqlType.Real;
    }
}
