/*
 * Converts one argument to an integer expression for DB2, choosing the SQL from the argument's
 * declared type. Int text passes through unchanged, Real and Num get a direct BIGINT cast, and Str
 * and Chr get a CASE expression. Any other type throws with the accepted types listed.
 */
package com.qualara.ae.sql.function.db2.conversion;

import com.qualara.ae.sql.function.SqlArgumentDef;
import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.SqlFunctionDef;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.utilities.i18n.LocMsg;

public class DB2SqlToInt extends SqlFunctionDef {
    private final String SQL_TOINT_STR = "CASE WHEN %s='' THEN NULL ELSE CAST(CAST(%s AS FLOAT) AS BIGINT) END";
    private final String SQL_TOINT_REAL = "CAST(%s AS BIGINT)";

    public String toSql() {
        // Only the first argument is read, and its type alone selects the branch.
        SqlArgumentDef.SqlType type = args.get(0).getSqlType();
        if(type == SqlType.Int){
            return args.get(0).toSql();
        }

        if(type == SqlType.Real || type == SqlType.Num){      	
            String arg = this.args.get(0).toSql();
            return String.format(SQL_TOINT_REAL, arg);
        }
        
        // empty strings become NULL; other strings go through FLOAT so decimal text converts too
        if(type == SqlType.Str || type == SqlType.Chr){
            String arg = this.args.get(0).toSql();
            // The argument text is used twice, so col renders as CASE WHEN col='' THEN NULL ELSE
            // CAST(CAST(col AS FLOAT) AS BIGINT) END.
            return String.format(SQL_TOINT_STR, arg, arg);
        }

        
        throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPE, "Int|Real|String", type, "1"));
    }

    public SqlType getSqlType() {
        return SqlType.Int;
    }
    
    @Override
    public String getName() {
        return "toInt";
    }


}
