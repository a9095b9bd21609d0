/*
 * Renders the first two arguments' SQL joined by AND, with each operand and the whole result
 * wrapped in parentheses.
 */
package com.qualara.ae.sql.function.op.bool;

public class SqlAnd extends SqlBool {
  private final static String SQL_PATTERN = "((%s) AND (%s))"; 
  
  @Override
  public String toSql() {
    return String.format(SQL_PATTERN, args.get(0).toSql(), args.get(1).toSql());
  }

  @Override
  public String getName() {
    return "and";
  }
}
