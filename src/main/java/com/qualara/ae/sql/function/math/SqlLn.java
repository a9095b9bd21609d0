/*
 * Renders SQL LOG of the first argument inside a CASE guard, with no count or type check. The
 * result type is Real.
 */
package com.qualara.ae.sql.function.math;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFunctionDef;

/*
 * ln(x) - the natural logarithm of x
 * If x <= 0, returns missing (null)
 */
public class SqlLn extends SqlFunctionDef {

    public String toSql() {
        final String sqlFormat = "(CASE WHEN %s <= 0 THEN NULL ELSE LOG(%s) END)";

        String arg = args.get(0).toSql();
        // The argument text is used twice, once in the guard and once in LOG. For x = 1 the guard
        // passes and LOG(1) gives 0.
        return String.format(sqlFormat, arg, arg);
    }

    @Override
    public String getName() {
        return "ln";
    }
    
    public SqlType getSqlType() {
        return SqlType.Real;
    }
}
