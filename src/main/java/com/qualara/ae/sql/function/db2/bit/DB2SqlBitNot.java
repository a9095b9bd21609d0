/*
 * Renders a one-argument bitwise complement for DB2 as BITNOT over the argument cast to BIGINT,
 * with an Int result type.
 */
package com.qualara.ae.sql.function.db2.bit;

import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.SqlFunctionDef;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.utilities.i18n.LocMsg;

public class DB2SqlBitNot extends SqlFunctionDef {
	
	private final String SQL_BITNOT = "BITNOT(CAST(%s AS BIGINT))";

	public String toSql() {


        // A null list, no arguments or more than one argument all fail the count check.
        if ( this.args == null || this.args.size() != 1 )
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_NUMBER));
        SqlType type = args.get(0).getSqlType();
        // Unlike the two-operand bit functions, this also accepts an argument typed Nothing as
        // well as Int. Any other type fails with position 1.
        if((type != SqlType.Int) && (type != SqlType.Nothing))
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPE, SqlType.Int, type, "1"));
        String argOne = this.args.get(0).toSql();

        return String.format(SQL_BITNOT, argOne);
	}

    public SqlType getSqlType() {
        return SqlType.Int;
    }
    
	@Override
	public String getName() {
		return "bitNot";
	}

}
