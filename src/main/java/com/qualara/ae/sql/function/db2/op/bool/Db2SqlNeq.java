/*
 * Renders an inequality test as DB2 SQL. Only the left argument's type picks the form, and neither
 * the count nor the right argument's type is checked.
 */
package com.qualara.ae.sql.function.db2.op.bool;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.op.bool.SqlNeq;

public class Db2SqlNeq extends SqlNeq {

    private static final String SQL_PATTERN_RIGHTWITHREAL = "(abs(%s - %s) > 1.0E-13)";
    private static final String SQL_PATTERN = "((%s) <> (%s))";

    @Override
    public String toSql() {
        SqlType type0 = args.get(0).getSqlType();
        // a real left side is compared within a tolerance
        if (type0 == SqlType.Real) {
            // With a = 0.3 and b = 0.3 + 1.0E-15 the difference is under 1.0E-13, so the test
            // yields false.
            return String.format(SQL_PATTERN_RIGHTWITHREAL, args.get(0).toSql(), args.get(1).toSql());
        }

        return String.format(SQL_PATTERN, args.get(0).toSql(), args.get(1).toSql());
    }
}
