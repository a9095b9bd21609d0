/*
 * Each register call passes constructor references, so the holder receives factories for the
 * functions rather than instances. The three calls group the comparison operators, the bit
 * operations, and the conversion, date and statistics functions.
 */
package com.qualara.ae.sql.function;

import com.qualara.ae.sql.function.db2.bit.*;
import com.qualara.ae.sql.function.db2.conversion.DB2SqlToInt;
import com.qualara.ae.sql.function.db2.date.DB2SqlDay;
import com.qualara.ae.sql.function.db2.date.DB2SqlNow;
import com.qualara.ae.sql.function.db2.op.bool.*;
import com.qualara.ae.sql.function.db2.stat.DB2SqlMaxN;
import com.qualara.ae.sql.function.db2.stat.DB2SqlMinN;

/**
 * DB2: comparisons of reals within a tolerance, bit functions, toInt, day, now, minN and maxN.
 */
public class DB2SqlFunctionHolder extends SqlFunctionHolder {

	public DB2SqlFunctionHolder() {
		register(Db2SqlEq::new, Db2SqlNeq::new, Db2SqlGt::new, Db2SqlGte::new, Db2SqlLt::new, Db2SqlLte::new);
		register(DB2SqlBitAnd::new, DB2SqlBitAndNot::new, DB2SqlBitNot::new, DB2SqlBitOr::new, DB2SqlBitXor::new);
		register(DB2SqlToInt::new, DB2SqlDay::new, DB2SqlNow::new, DB2SqlMinN::new, DB2SqlMaxN::new);
	}
}
