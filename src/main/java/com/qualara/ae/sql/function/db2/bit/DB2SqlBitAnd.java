/*
 * Renders a two-argument bitwise AND for DB2 and casts both operands to BIGINT. toSql checks the
 * argument count first, then each argument's declared type, and only then asks the arguments for
 * their SQL text. If any check fails, no SQL is built.
 */
package com.qualara.ae.sql.function.db2.bit;

import com.qualara.ae.sql.function.SqlArgumentDef;
import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.SqlFunctionDef;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.utilities.i18n.LocMsg;

import java.util.List;

public class DB2SqlBitAnd extends SqlFunctionDef {

    private static String FORMATTER = "BITAND(CAST(%s AS BIGINT),CAST(%s AS BIGINT))";
    
    public String toSql() {
        List<SqlArgumentDef> parms = this.args;
        
        if ( parms == null || parms.size() != 2 ) {
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_NUMBER));
        }
        // Both operands must be Int. The message names the expected type, the actual type and the
        // 1-based position of the failing argument.
        SqlType type = parms.get(0).getSqlType();
        if(type != SqlType.Int)
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPE, SqlType.Int, type, "1"));
         type = parms.get(1).getSqlType();
         if(type != SqlType.Int)
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPE, SqlType.Int, type, "2"));
        String arg1 = parms.get(0).toSql();
        String arg2 = parms.get(1).toSql();

         // With arguments rendering as a and b, this gives BITAND(CAST(a AS BIGINT),CAST(b AS
         // BIGINT)).
         return String.format(FORMATTER, arg1, arg2);
    }

    public SqlType getSqlType () {
        return SqlType.Int;
    }

    @Override
    public String getName() {
        return "bitAnd";
    }
}
