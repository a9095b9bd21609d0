/*
 * Renders Java's Math.E as the numeric literal 2.718281828459045 without reading any argument. The
 * result type is Real.
 */
package com.qualara.ae.sql.function.math;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFunctionDef;

/*
 * Math.E constant
 */
public class SqlE extends SqlFunctionDef {

    public String toSql() {
        return String.valueOf(Math.E);
    }

    @Override
    public String getName() {
        return "e";
    }
    
    public SqlType getSqlType() {
        return SqlType.Real;
    }

}
