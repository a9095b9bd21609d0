/*
 * Renders a two-argument bitwise OR for DB2, casting both operands to BIGINT. The argument count
 * is checked first, then each operand's type, and only after both pass are the operands rendered.
 */
package com.qualara.ae.sql.function.db2.bit;

import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.SqlFunctionDef;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.utilities.i18n.LocMsg;

public class DB2SqlBitOr extends SqlFunctionDef {
	
	private final String SQL_BITOR = "BITOR(CAST(%s AS BIGINT),CAST(%s AS BIGINT))";

	public String toSql() {
		
		if ( this.args == null || this.args.size() != 2 )
	          throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_NUMBER));
        // Each operand must be Int. The error reports the expected type, the actual type and the
        // position "1" or "2".
        SqlType type = args.get(0).getSqlType();
        if(type != SqlType.Int)
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPE, SqlType.Int, type, "1"));
        type = args.get(1).getSqlType();
        if(type != SqlType.Int)
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPE, SqlType.Int, type, "2"));

        // For operands 12 (1100) and 10 (1010), the database yields 14 (1110).
        return String.format(SQL_BITOR, args.get(0).toSql(), args.get(1).toSql());
	}

    
    public SqlType getSqlType() {
        return SqlType.Int;
    }
    	
    @Override
    public String getName() {
		return "bitOr";
	}
}
