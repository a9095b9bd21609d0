/*
 * Renders an equality test between two argument expressions as DB2 SQL. When both arguments are
 * Real, the test becomes an absolute difference against 1.0E-13, so 0.1 and 0.1000000000000001
 * compare equal. Any other pair must pass the inherited isCompatiableTypes check in both
 * directions, or a SqlFunctionException for invalid argument types is thrown.
 */
package com.qualara.ae.sql.function.db2.op.bool;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.ae.sql.function.op.bool.SqlEq;
import com.qualara.utilities.i18n.LocMsg;

public class Db2SqlEq extends SqlEq {

    private static final String SQL_PATTERN = "((%s) = (%s))";
    private static final String SQL_PATTERN_RIGHTWITHREAL = "abs(%s - %s) < 1.0E-13";

    @Override
    public String toSql() {
        SqlType type0 = args.get(0).getSqlType();
        SqlType type1 = args.get(1).getSqlType();

        // two reals are compared within a tolerance
        if(type0 ==SqlType.Real&&type1 ==SqlType.Real){
            return String.format(SQL_PATTERN_RIGHTWITHREAL, args.get(0).toSql(),args.get(1).toSql());
        }
        else
        if (isCompatiableTypes(type0, type1) && isCompatiableTypes(type1, type0))
            return String.format(SQL_PATTERN, args.get(0).toSql(), args.get(1).toSql());
	else
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPES, new Object[] {}));
    }
}
