/*
 * Renders a one-argument standard deviation aggregate by wrapping the argument's own SQL text in
 * STDDEV(), and reports a Real result type.
 */
package com.qualara.ae.sql.function.aggregate;

import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.SqlFunctionDef;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.utilities.i18n.LocMsg;

public class SqlSDev extends SqlFunctionDef {

    
    private static String SDEV = "STDDEV(%s)";

    public String toSql() {
        // A null list or any count other than one is rejected before the argument is asked for its
        // SQL.
        if(this.args == null || this.args.size() != 1)
          throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_NUMBER));
        return String.format(SDEV, args.get(0).toSql());
    
    }

    public SqlType getSqlType () {
        return SqlType.Real;
    }

    @Override
    public String getName() {
        return "sdev";
    }
}
