/*
 * Renders ATAN2 of two numeric arguments, passed in the order given, after checking first the
 * argument count and then each type. The result type is Real.
 */
package com.qualara.ae.sql.function.math;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.SqlFunctionDef;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.utilities.i18n.LocMsg;

/*
 * atan2(y, x) - the arc tangent of y/x
 */
public class SqlArcTan2 extends SqlFunctionDef {

    public String toSql() {
        // The count check runs first, so a null or wrong-sized list fails with INVALID_ARG_NUMBER
        // before any get call is made.
        if (args == null || args.size() != 2)
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_NUMBER, new Object[] {}));
        // reject non-numeric argument types
        SqlType type = args.get(0).getSqlType();
        if (type != SqlType.Int && type != SqlType.Real && type != SqlType.Num)
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPE,  new Object[] {"Int|Real", type,"1"}));

        // The type variable is reused for the second argument, and its error names position 2 so
        // the rejected argument can be told apart from the first.
        type = args.get(1).getSqlType();
        if (type != SqlType.Int && type != SqlType.Real && type != SqlType.Num)
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPE,  new Object[] {"Int|Real", type,"2"}));
        final String sqlFormat = "ATAN2(%s, %s)";
        return String.format(sqlFormat, args.get(0).toSql(), args.get(1).toSql());
    }

    @Override
    public String getName() {
        return "arctan2";
    }
    
    public SqlType getSqlType() {
        return SqlType.Real;
    }
}
