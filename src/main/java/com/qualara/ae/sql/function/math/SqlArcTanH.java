/*
 * Builds the inverse hyperbolic tangent of one argument as half the LOG of (1 + x) / (1 - x). It
 * first checks that there is exactly one argument and that its type is Int, Real or Num. The
 * result type is Real.
 */
package com.qualara.ae.sql.function.math;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.SqlFunctionDef;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.utilities.i18n.LocMsg;

/*
 * arctanh(x) - the inverse hyperbolic tangent y of x, where |x| < 1
 */
public class SqlArcTanH extends SqlFunctionDef {

    public String toSql() {
        if (args == null || args.size() != 1)
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_NUMBER, new Object[] {}));
        // reject non-numeric argument types
        SqlType type = args.get(0).getSqlType();
        if (type != SqlType.Int && type != SqlType.Real && type != SqlType.Num)
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPE,  new Object[] {"Int|Real", type,"1"}));

        // y = 0.5 * ln[(1 + x) / (1 - x)]; null for x <= -1 or x >= 1
        final String sqlLogFormat = "(CASE WHEN %s <= -1 OR %s >= 1 OR %s <= 0 THEN NULL ELSE LOG(%s) END)";

        String X = args.get(0).toSql();
        // Both operands are parenthesized, so an argument such as a + b keeps its grouping inside
        // the ratio.
        String XPlus1Div1MinusX = String.format("((1.0 + (%s)) / (1.0 - (%s)))", X, X);
        String ret = String.format(sqlLogFormat, X, X, XPlus1Div1MinusX, XPlus1Div1MinusX);
        // For x = 0.5 the ratio is 1.5 / 0.5 = 3, giving (0.5 * LOG(3)). A NULL from the guard
        // stays NULL after the multiplication.
        ret = String.format("(0.5 * %s)", ret);
        return ret;
    }

    @Override
    public String getName() {
        return "arctanh";
    }
    
    public SqlType getSqlType() {
        return SqlType.Real;
    }
}
