package com.qualara.ae.sql.function;

import com.qualara.ae.sql.function.aggregate.SqlSDev;
import com.qualara.ae.sql.function.math.*;
import com.qualara.ae.sql.function.op.SqlDiv;
import com.qualara.ae.sql.function.op.SqlMod;
import com.qualara.ae.sql.function.op.SqlPow;
import com.qualara.ae.sql.function.op.bool.*;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The functions of one SQL dialect, by their ASL name (the function's getName()). Each lookup
 * gives a new function, to be given its arguments. This base holds the functions written in
 * standard SQL; a dialect's holder replaces or removes those it renders otherwise.
 */
public class SqlFunctionHolder {

	private final Map<String, Supplier<? extends SqlFunctionDef>> functions = new HashMap<String, Supplier<? extends SqlFunctionDef>>();

	public SqlFunctionHolder() {
		register(SqlAbs::new, SqlArcCos::new, SqlArcCosH::new, SqlArcSin::new, SqlArcSinH::new, SqlArcTan::new,
				SqlArcTan2::new, SqlArcTanH::new, SqlCos::new, SqlCosH::new, SqlE::new, SqlExp::new, SqlLn::new,
				SqlLog10::new, SqlPi::new, SqlSin::new, SqlSinH::new, SqlTan::new, SqlTanH::new);
		register(SqlDiv::new, SqlMod::new, SqlPow::new, SqlSDev::new);
		register(SqlAnd::new, SqlOr::new, SqlNot::new, SqlEq::new, SqlNeq::new, SqlGt::new, SqlGte::new, SqlLt::new,
				SqlLte::new);
	}

	@SafeVarargs
	protected final void register(Supplier<? extends SqlFunctionDef>... suppliers) {
		for (Supplier<? extends SqlFunctionDef> supplier : suppliers) {
			functions.put(supplier.get().getName(), supplier);
		}
	}

	protected void remove(String... names) {
		for (String name : names) {
			functions.remove(name);
		}
	}

	/**
	 * A new function of that name, or null when the dialect has none.
	 */
	public SqlFunctionDef getSqlFunction(String name) {
		Supplier<? extends SqlFunctionDef> supplier = functions.get(name);
		return supplier == null ? null : supplier.get();
	}

	public boolean hasSqlFunction(String name) {
		return functions.containsKey(name);
	}

	public void clear() {
		functions.clear();
	}
}
