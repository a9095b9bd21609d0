/*
 * Renders ABS of the first argument. The type check lives in getSqlType rather than toSql, so
 * rendering on its own accepts any argument.
 */
package com.qualara.ae.sql.function.math;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.SqlFunctionDef;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.utilities.i18n.LocMsg;

public class SqlAbs extends SqlFunctionDef {
    public String toSql() {
        final String sqlFormat = "ABS(%s)";
        return String.format(sqlFormat,args.get(0).toSql());
    }

    @Override
    public String getName() {
        return "abs";
    }
    
    /**
     * Returns the argument's own type, so ABS of an Int stays Int. Any type other than Int, Real
     * or Num throws INVALID_ARG_TYPE naming argument position 1.
     */
    public SqlType getSqlType() {
        SqlType argType = args.get(0).getSqlType();
        // only numeric argument types are accepted
        if (argType != SqlType.Int && argType != SqlType.Real && argType != SqlType.Num)
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPE, new Object[] {"Int|Real", argType, "1"}));
        return argType;
    }
}
