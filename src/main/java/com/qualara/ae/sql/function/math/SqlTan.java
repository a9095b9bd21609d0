/*
 * Wraps the first argument's SQL in TAN(...). Unlike its sibling trigonometric functions, it works
 * out the result type from that argument's type and throws for types it does not accept.
 */
package com.qualara.ae.sql.function.math;

import com.qualara.ae.sql.function.SqlArgumentDef;
import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.SqlFunctionDef;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.utilities.i18n.LocMsg;

/**
 * TAN() Support for the sql dialect
 *
 */
public class SqlTan extends SqlFunctionDef {

    private static final String SQL_PATTERN = "TAN(%s)";

    @Override
	public String toSql() {
        return String.format(SQL_PATTERN, args.get(0).toSql());
    }

    @Override
	public String getName() {
        return "tan";
    }

    @Override
    public SqlArgumentDef.SqlType getSqlType() {
        // The type is asked of the argument on each call, so the check runs whenever the type is
        // requested.
        SqlArgumentDef.SqlType type = args.get(0).getSqlType();
        SqlArgumentDef.SqlType retType = SqlArgumentDef.SqlType.Unknown;
        switch (type) {
            case Int:
            case Real:
            case Num:
                retType = SqlArgumentDef.SqlType.Real;
                break;
            // A field or nested function passes its own type through, so the result type stays
            // whatever that field or function reports.
            case Field:
            case Func:
                retType = type;
                break;
            default:
                // Any other type, for example Str or Unknown, throws with the expected types, the
                // actual type and the argument position "1".
                throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPE, new Object[] {"Int|Real", type, "1"}));
        }
        return retType;
    }

}
