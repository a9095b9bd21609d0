/*
 * Renders a less-than comparison of exactly two argument expressions as DB2 SQL, with each side
 * wrapped in its own parentheses.
 */
package com.qualara.ae.sql.function.db2.op.bool;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.ae.sql.function.op.bool.SqlLt;
import com.qualara.utilities.i18n.LocMsg;

public class Db2SqlLt extends SqlLt {
    private final String SQL_LT = "((%s) < (%s))";

    @Override
    public String toSql() {
        // The count is checked before any argument is read, so one or three arguments fail with
        // INVALID_ARG_NUMBER rather than with an index error.
        if (args.size() == 2) {
            SqlType type0 = args.get(0).getSqlType();
            SqlType type1 = args.get(1).getSqlType();

            // The type rules come from the inherited vlaidationType, and a rejected pair throws
            // INVALID_ARG_TYPES.
            if (vlaidationType(type0, type1))
                return String.format(SQL_LT, args.get(0).toSql(), args.get(1).toSql());
            else
                throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPES, new Object[] {}));
        } else
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_NUMBER, new Object[] {}));
    }

}
