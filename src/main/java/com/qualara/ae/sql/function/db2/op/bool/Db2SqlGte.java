/*
 * Renders a greater-or-equal comparison as DB2 SQL, with no check on the argument count or types.
 */
package com.qualara.ae.sql.function.db2.op.bool;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.op.bool.SqlGte;

public class Db2SqlGte extends SqlGte {
    private static final String SQL_PATTERN = "((%s) >= (%s))";
    private static final String SQL_PATTERN_RIGHTWITHREAL = "(abs(%s - %s) < 1.0E-13 OR (%s - %s) > 0 )";

    @Override
    public String toSql() {
        SqlType type0 = args.get(0).getSqlType();
        // a real left side is compared within a tolerance
        if(type0 ==SqlType.Real){
            // Each argument's SQL is rendered twice. With a = 1.0 and b = 1.0 + 1.0E-15 the
            // tolerance part is true, even though a is the smaller value.
            return String.format(SQL_PATTERN_RIGHTWITHREAL, args.get(0).toSql(),args.get(1).toSql(),args.get(0).toSql(),args.get(1).toSql());
        }
        
        return String.format(SQL_PATTERN, args.get(0).toSql(), args.get(1).toSql());
    }
}
