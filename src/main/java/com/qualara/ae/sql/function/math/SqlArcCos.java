/*
 * Renders ACOS of the first argument as SQL, with no count or type check, and reports the result
 * type as Real.
 */
package com.qualara.ae.sql.function.math;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFunctionDef;

/*
 * acos(x) - the arc cosine of x
 */
public class SqlArcCos extends SqlFunctionDef {

    public String toSql() {
        final String sqlFormat = "ACOS(%s)";
        return String.format(sqlFormat,args.get(0).toSql());
    }

    @Override
    public String getName() {
        return "arccos";
    }
    
    public SqlType getSqlType() {
        return SqlType.Real;
    }
}
