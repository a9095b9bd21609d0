/*
 * Renders equality of two arguments with =. Before any SQL is built, it rejects a string compared
 * with a numeric, date or time operand.
 */
package com.qualara.ae.sql.function.op.bool;

import com.qualara.ae.sql.function.SqlArgumentDef;
import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.utilities.i18n.LocMsg;

public class SqlEq extends SqlBool {

    private static final String SQL_PATTERN = "((%s) = (%s))";

    @Override
	public String toSql() {
        SqlArgumentDef.SqlType type1 = args.get(0).getSqlType();
        SqlArgumentDef.SqlType type2 = args.get(1).getSqlType();
        // Both orders are checked because isCompatiableTypes only rejects when its first parameter
        // is Str. For example (Int, Str) passes one way but (Str, Int) fails, so both orders are
        // needed to catch the pair.
        if (!isCompatiableTypes(type1, type2) || !isCompatiableTypes(type2, type1)) {
            throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPES));
        }
        return String.format(SQL_PATTERN, args.get(0).toSql(), args.get(1).toSql());
    }

    @Override
	public String getName()
    {
        return "==";
    }

   /**
    * Returns false only for Str paired with Real, Int, Date, Time or Timestamp. Str with Str,
    * Field or Func passes.
    */
   protected boolean isCompatiableTypes(SqlArgumentDef.SqlType type1, SqlArgumentDef.SqlType type2) {
      if ((type1  == SqlArgumentDef.SqlType.Str) &&
              (type2 == SqlArgumentDef.SqlType.Real || type2 == SqlArgumentDef.SqlType.Int ||
                      type2 == SqlArgumentDef.SqlType.Date ||
                      type2 == SqlArgumentDef.SqlType.Time || type2 == SqlArgumentDef.SqlType.Timestamp)) {
              return false;
      }
      return true;
  }
}
