/*
 * Renders COSH of the first argument as SQL, with no count or type check, and reports the result
 * type as Real.
 */
package com.qualara.ae.sql.function.math;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFunctionDef;

/*
 * cosh(x) - the hyperbolic cosine of x
 */
public class SqlCosH extends SqlFunctionDef {

    public String toSql() {
        final String sqlFormat = "COSH(%s)";
        return String.format(sqlFormat,args.get(0).toSql());
    }

    @Override
    public String getName() {
        return "cosh";
    }
    
    public SqlType getSqlType() {
        return SqlType.Real;
    }
}
