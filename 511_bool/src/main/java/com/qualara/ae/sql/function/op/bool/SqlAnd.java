/*
 * Renders an SQL 'and' function as text by joining the items of a single list argument with AND.
 * toSql needs the inherited args to hold exactly one argument whose original SQL type is List. It
 * casts that argument to ListSqlArgumentDef and joins its string items, and any other shape raises
 * SqlFunctionException with a localized message.
 */
package com.qualara.ae.sql.function.op.bool;

import com.qualara.ae.sql.function.ListSqlArgumentDef;
import com.qualara.ae.sql.function.SqlArgumentDef;
import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.utilities.i18n.LocMsg;

/**
 * SQL 'and' function
 */
public class SqlAnd extends SqlBool {

    /**
     * Placed between items so that each one stays inside its own parentheses.
     */
    private static final String SQL_PATTERN_EXTENDED = ") AND (";//NON-NLS
    private static final String SQL_PATTERN = " AND ";//NON-NLS

    @Override
    public String toSql() {

        // Any argument count other than one, including zero, falls through to INVALID_ARG_NUMBER.
        if (args.size() == 1) {
            SqlArgumentDef.SqlType orgType = args.get(0).getOrgiginalSqlType();
            // The cast below depends on this check, and a non-list single argument is rejected as
            // INVALID_ARG_TYPES.
            if (orgType == SqlArgumentDef.SqlType.List) {
                ListSqlArgumentDef argsList = (ListSqlArgumentDef) args.get(0);
                StringBuilder sb = new StringBuilder();
                for (String arg : argsList.getArgs()) {
                    // The separator is added only once text exists, so ["a=1","b=2"] gives "(a=1)
                    // AND (b=2)". Each item is parenthesized, and an empty list returns "".
                    if (sb.length() > 0) {
                        sb.append(SQL_PATTERN_EXTENDED);
                    } else {
                        sb.append('(');
                    }
                    sb.append(arg);
                }
                // The closing parenthesis is added only when an opening one was written.
                return sb.length() > 0 ? sb.append(')').toString() : "";
            }
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPES, new Object[0]));
        }
        throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_NUMBER, new Object[0]));
    }

    @Override
    public String getName() {
        return "and";//NON-NLS
    }

}
