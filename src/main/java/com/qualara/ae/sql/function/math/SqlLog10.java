/*
 * Renders SQL LOG10 of the first argument inside a CASE guard, with no count or type check. The
 * result type is Real.
 */
package com.qualara.ae.sql.function.math;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFunctionDef;

/*
 * log10(x) - the decimal logarithm of x
 * If x <= 0, returns missing (null)
 */
public class SqlLog10 extends SqlFunctionDef {

    public String toSql() {
        final String sqlFormat = "(CASE WHEN %s <= 0 THEN NULL ELSE LOG10(%s) END)";

        String arg = args.get(0).toSql();
        // The argument text is used twice, once in the guard and once in LOG10. For x = 100 the
        // guard passes and LOG10 gives 2.
        return String.format(sqlFormat, arg, arg);
    }

    @Override
    public String getName() {
        return "log10";
    }
    
    public SqlType getSqlType() {
        return SqlType.Real;
    }
}
