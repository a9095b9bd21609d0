/*
 * Renders EXP of exactly one argument, clamped by a CASE that yields 0 below -709 and NULL above
 * 709. The result type is Real.
 */
package com.qualara.ae.sql.function.math;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.SqlFunctionDef;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.utilities.i18n.LocMsg;

/*
 * exp(x) - the exponential function of x
 * If x > 709, exp(x) => null
 * If x < -709, exp(x) => 0
 */
public class SqlExp extends SqlFunctionDef {

    @Override
    public String toSql() {
        if (args == null || args.size() != 1)
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_NUMBER, new Object[] {}));

        final String sqlFormat = "(CASE WHEN %s < -709 THEN 0 WHEN %s > 709 THEN NULL ELSE EXP(%s) END)";
        String arg = args.get(0).toSql();
        // The argument text appears three times: once in each test and once inside EXP. The bound
        // 709 sits just under the natural log of the largest double, about 709.78.
        return String.format(sqlFormat, arg, arg, arg);
    }

    @Override
    public String getName() {
        return "exp";
    }
    
    public SqlType getSqlType() {
        return SqlType.Real;
    }
}
