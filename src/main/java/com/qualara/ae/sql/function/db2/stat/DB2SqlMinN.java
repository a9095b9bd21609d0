/*
 * Builds a DB2 CASE expression that yields the smallest non-null item of a bracketed,
 * comma-separated list argument, or NULL when every item is null. The result type is always Real.
 */
package com.qualara.ae.sql.function.db2.stat;

import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.SqlFunctionDef;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.utilities.i18n.LocMsg;

public class DB2SqlMinN extends SqlFunctionDef {
  private final String SQL_MIN_N_START = "CASE";
  private final String SQL_MIN_N_WHEN = " WHEN (%s) IS NOT NULL";
  private final String SQL_MIN_N_AND = " AND ((%s) IS NULL OR (%s)<=(%s))";
  private final String SQL_MIN_N_THEN = " THEN (%s)";
  private final String SQL_MIN_N_END = " ELSE NULL END";

  public String toSql() {
    if (args == null || args.size() != 1)
      throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_NUMBER, new Object[] {}));

    StringBuffer sb = new StringBuffer();
    String listSet = args.get(0).toSql();
    // strip the enclosing brackets and split the list into its items
    String[] array = listSet.substring(1, listSet.length() - 1).split(",");
    sb.append(SQL_MIN_N_START);
    for (int i = 0; i < array.length; i++) {
      sb.append(String.format(SQL_MIN_N_WHEN, array[i]));
      // Item i wins if it is non-null and no larger than every later non-null item. For (a,b,c),
      // the last branch is just WHEN (c) IS NOT NULL THEN (c).
      for (int j = i + 1; j < array.length; j++)
        sb.append(String.format(SQL_MIN_N_AND, array[j], array[i], array[j]));
      sb.append(String.format(SQL_MIN_N_THEN, array[i]));
    }
    sb.append(SQL_MIN_N_END);

    return sb.toString();
  }

  public SqlType getSqlType() {
    return SqlType.Real;
  }

  @Override
  public String getName() {
    return "minN";
  }
}
