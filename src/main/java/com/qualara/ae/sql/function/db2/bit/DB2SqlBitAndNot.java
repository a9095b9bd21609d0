/*
 * Renders DB2's BITANDNOT for two operands cast to BIGINT, keeping the bits of the first operand
 * that are not set in the second. The count and type checks run in the same order as the other
 * two-operand bit functions, before any argument SQL is produced.
 */
package com.qualara.ae.sql.function.db2.bit;

import com.qualara.ae.sql.function.SqlArgumentDef;
import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.SqlFunctionDef;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.utilities.i18n.LocMsg;

import java.util.List;

public class DB2SqlBitAndNot extends SqlFunctionDef {

    private static String FORMATTER = "BITANDNOT(CAST(%s AS BIGINT),CAST(%s AS BIGINT))";
    
    public String toSql() {
        List<SqlArgumentDef> parms = this.args;
        
        if ( parms == null || parms.size() != 2 ) {
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_NUMBER));
        }
        // Each operand must be typed Int. The string "1" or "2" tells which position failed.
        SqlType type = parms.get(0).getSqlType();
        if(type != SqlType.Int)
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPE, SqlType.Int, type, "1"));
         type = parms.get(1).getSqlType();
         if(type != SqlType.Int)
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPE, SqlType.Int, type, "2"));

        String arg1 = parms.get(0).toSql();
        String arg2 = parms.get(1).toSql();

         // For operands 12 (1100) and 10 (1010), the database yields 4 (0100).
         return String.format(FORMATTER, arg1, arg2);
    }

    public SqlType getSqlType () {
        return SqlType.Int;
    }
    
    @Override
    public String getName() {
        return "bitAndNot";
    }
}
