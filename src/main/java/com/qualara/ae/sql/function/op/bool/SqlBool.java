package com.qualara.ae.sql.function.op.bool;

import com.qualara.ae.sql.function.SqlArgumentDef;
import com.qualara.ae.sql.function.SqlFunctionDef;

/**
 * A logical operator or comparison: its result is a boolean.
 */
public abstract class SqlBool extends SqlFunctionDef {

	@Override
	public SqlType getSqlType() {
		return SqlType.Bool;
	}

	/**
	 * Whether two operands may be compared: a string or char is not compared with a number, date,
	 * time or timestamp.
	 */
	protected boolean vlaidationType(SqlArgumentDef.SqlType type1, SqlArgumentDef.SqlType type2) {
		return !(isText(type1) && isValue(type2)) && !(isText(type2) && isValue(type1));
	}

	private static boolean isText(SqlType t) {
		return t == SqlType.Str || t == SqlType.Chr;
	}

	private static boolean isValue(SqlType t) {
		return t == SqlType.Int || t == SqlType.Real || t == SqlType.Num || t == SqlType.Date
				|| t == SqlType.Time || t == SqlType.Timestamp;
	}
}
