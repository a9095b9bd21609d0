/*
 * Renders a two-argument bitwise XOR for DB2, casting both operands to BIGINT. The count check,
 * then the per-operand Int checks, must pass before either argument is rendered to SQL.
 */
package com.qualara.ae.sql.function.db2.bit;

import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.SqlFunctionDef;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.utilities.i18n.LocMsg;

public class DB2SqlBitXor extends SqlFunctionDef {

    private final String SQL_BITXOR = "BITXOR(CAST(%s AS BIGINT),CAST(%s AS BIGINT))";
    
	public String toSql() {

        if ( this.args == null || this.args.size() != 2 )
          throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_NUMBER));
        // A non-Int first operand fails before the second operand is examined.
        SqlType type = args.get(0).getSqlType();
        if(type != SqlType.Int)
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPE, SqlType.Int, type, "1"));
        type = args.get(1).getSqlType();
        if(type != SqlType.Int)
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPE, SqlType.Int, type, "2"));
        
        // For operands 12 (1100) and 10 (1010), the database yields 6 (0110).
        return String.format(SQL_BITXOR, args.get(0).toSql(), args.get(1).toSql());
	}

    
    public SqlType getSqlType() {
        return SqlType.Int;
    }

	@Override
	public String getName() {
		return "bitXor";
	}

}
