/*
 * Renders ATAN of the first argument as SQL, with no count or type check, and reports the result
 * type as Real.
 */
package com.qualara.ae.sql.function.math;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFunctionDef;

/*
 * atan(x) - the arc tangent of x
 */
public class SqlArcTan extends SqlFunctionDef {

    public String toSql() {
        final String sqlFormat = "ATAN(%s)";
        return String.format(sqlFormat,args.get(0).toSql());
    }

    @Override
    public String getName() {
        return "arctan";
    }
    
    public SqlType getSqlType() {
        return SqlType.Real;
    }
}
