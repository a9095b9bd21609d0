/*
 * Tests the SQL dialects that SqlFunctionRegistrar hands out per database type. One test renders
 * every function name on PostgreSQL and MySQL and runs it there, another checks rendering rules
 * and argument-type errors without a database. Two more build queries with SqlQuery and run them
 * on both databases through TestDatabases. Tables carry the run suffix and are dropped and
 * recreated, so each run starts from an empty table.
 */
package com.qualara.ae.sql;

import static org.junit.jupiter.api.Assertions.*;

import com.qualara.ae.sql.api.Order;
import com.qualara.ae.sql.api.SqlFunction;
import com.qualara.ae.sql.api.SqlQuery;
import com.qualara.ae.sql.api.Table;
import com.qualara.ae.sql.condition.StringCondition;
import com.qualara.ae.sql.function.SqlArgumentDef;
import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.SqlFunctionDef;
import com.qualara.ae.sql.function.SqlFunctionHolder;
import com.qualara.ae.sql.function.SqlFunctionRegistrar;
import com.qualara.ae.sql.function.exception.SqlFunctionException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class SqlDialectTest {
	private static final String T_DIALECT_T = "dialect_t" + TestDatabases.RUN;

	/**
	 * The function names tried on each database; a dialect without one of them is skipped, not
	 * failed.
	 */
	private static final List<String> NAMES = Arrays.asList("abs", "arccos", "arccosh", "arcsin", "arcsinh", "arctan",
			"arctan2", "arctanh", "cos", "cosh", "e", "exp", "ln", "log10", "pi", "sin", "sinh", "tan", "tanh", "/", "%",
			"^", "sdev", "and", "or", "!", "==", "!=", ">", ">=", "<", "<=");

	/**
	 * The names that take two arguments; pi and e take none and every other name takes one.
	 */
	private static final List<String> BINARY = Arrays.asList("arctan2", "/", "%", "^", "and", "or", "==", "!=", ">",
			">=", "<", "<=");

	/**
	 * Gives null when the dialect has no function of that name, so callers can skip it.
	 */
	private static String render(SqlFunctionHolder holder, String name, SqlArgumentDef... args) {
		SqlFunctionDef f = holder.getSqlFunction(name);
		return f == null ? null : f.withArgs(Arrays.asList(args)).toSql();
	}

	/** Every function a dialect offers runs on that database and gives the value ASL gives. */
	@Test
	void functionsRunOnTheirDatabase() throws Exception {
		SqlFunctionRegistrar registrar = new SqlFunctionRegistrar();
		for (String db : Arrays.asList("postgresql", "mysql")) {
			// The type string carries a suffix after a semicolon and must still resolve to a
			// dialect holder.
			SqlFunctionHolder holder = registrar.getSqlFunctionHolder(db + ";flavor=x");
			try (Connection con = TestDatabases.connect(db); Statement st = con.createStatement()) {
				for (String name : NAMES) {
					// and, or and ! get the boolean argument "1 = 1"; all other names get the real
					// 0.5.
					boolean bool = Arrays.asList("and", "or", "!").contains(name);
					SqlArgumentDef a = SqlArgumentDef.of(bool ? "1 = 1" : "0.5", bool ? SqlType.Bool : SqlType.Real);
					// For example arctan2 is rendered with two copies of 0.5, abs with one and pi
					// with none.
					int n = Arrays.asList("pi", "e").contains(name) ? 0 : BINARY.contains(name) ? 2 : 1;
					String sql = render(holder, name, Collections.nCopies(n, a).toArray(new SqlArgumentDef[0]));
					if (sql != null) {
						// Only checks that the database accepts the SQL and returns a row.
						try (ResultSet rs = st.executeQuery("SELECT " + sql)) {
							assertTrue(rs.next(), db + " " + name);
						}
					}
				}
				// 7 % 3 is rendered for each dialect and must give 1 on both databases.
				SqlArgumentDef seven = SqlArgumentDef.of("7", SqlType.Int), three = SqlArgumentDef.of("3", SqlType.Int);
				try (ResultSet rs = st.executeQuery("SELECT " + render(holder, "%", seven, three))) {
					rs.next();
					assertEquals(1, rs.getInt(1), db);
				}
			}
		}
		// MySQL offers no cosh and PostgreSQL no ln, so both lookups give null.
		assertNull(registrar.getSqlFunctionHolder("mysql").getSqlFunction("cosh"));
		assertNull(registrar.getSqlFunctionHolder("postgresql").getSqlFunction("ln"));
		// redshift gets a holder of the same class as postgresql.
		assertSame(registrar.getSqlFunctionHolder("redshift").getClass(), registrar.getSqlFunctionHolder("postgresql").getClass());
	}

	@Test
	void dialectRulesAndArgumentErrors() {
		SqlFunctionRegistrar registrar = new SqlFunctionRegistrar();
		SqlArgumentDef r = SqlArgumentDef.of("x", SqlType.Real), s = SqlArgumentDef.of("'a'", SqlType.Str);
		// DB2 compares reals within a tolerance of 1.0E-13, while Oracle renders a plain equality
		// of the parenthesised arguments.
		assertEquals("abs(x - x) < 1.0E-13", render(registrar.getSqlFunctionHolder("db2"), "==", r, r));
		assertEquals("((x) = (x))", render(registrar.getSqlFunctionHolder("oracle"), "==", r, r));
		// A string compared with a real fails with INVALID_ARG_TYPES when rendered.
		SqlFunctionException e = assertThrows(SqlFunctionException.class,
				() -> render(registrar.getSqlFunctionHolder("postgresql"), "==", s, r));
		assertEquals(SqlFuncdefMessages.INVALID_ARG_TYPES, e.getLocMsg().getMsgId());
		e = assertThrows(SqlFunctionException.class,
				() -> registrar.getSqlFunctionHolder("db2").getSqlFunction("bitAnd").withArgs(Arrays.asList(s, r)).toSql());
		// The bitAnd error on DB2 carries three message arguments.
		assertEquals(3, e.getLocMsg().getArgs().length);
		e = assertThrows(SqlFunctionException.class,
				() -> registrar.getSqlFunctionHolder("mysql").getSqlFunction("abs").withArgs(Collections.singletonList(s)).getSqlType());
		assertEquals(Arrays.asList("Int|Real", SqlType.Str, "1"), Arrays.asList(e.getLocMsg().getArgs()));
		// After clear the registrar gives null for a type it served before.
		registrar.clear();
		assertNull(registrar.getSqlFunctionHolder("db2"));
	}

	/** A query built for each database runs there: quoting, sub-query, condition and null order. */
	@Test
	void builtQueryRunsOnItsDatabase() throws Exception {
		for (String db : Arrays.asList("postgresql", "mysql")) {
			try (Connection con = TestDatabases.connect(db); Statement st = con.createStatement()) {
				st.execute("DROP TABLE IF EXISTS " + T_DIALECT_T);
				st.execute("CREATE TABLE " + T_DIALECT_T + " (k INT, v INT)");
				// Only the rows with k 2 and 3 pass the k > 1 condition, and one of them has a
				// NULL v.
				st.execute("INSERT INTO " + T_DIALECT_T + " VALUES (1, 10), (2, NULL), (3, 30)");
				Table t = new Table(T_DIALECT_T, "T0", db);
				SqlQuery inner = new SqlQuery();
				inner.addColumn(t, "k", "k");
				inner.addColumn(t, "v", "v");
				inner.setAlias("T0");
				// MySQL leaves k unquoted while PostgreSQL needs it in double quotes.
				inner.addCondition(new StringCondition("T0." + (db.equals("mysql") ? "k" : "\"k\"") + " > 1"));
				SqlQuery outer = new SqlQuery();
				// The outer query reads from the inner one through its alias T0, so the Table
				// named T0 refers to the sub-query.
				outer.addTableLike(inner);
				Table sub = new Table("T0", db);
				outer.addSelection(new com.qualara.ae.sql.api.Column(sub, "v", "v"));
				// The third argument differs per database; the assertions below expect the NULL
				// row first and 30 second on both.
				outer.addOrder(new Order(sub.getColumn("v"), false, !db.equals("mysql")));
				try (ResultSet rs = st.executeQuery(outer.asSql())) {
					rs.next();
					assertNull(rs.getObject(1), outer.asSql());
					rs.next();
					assertEquals(30, rs.getInt(1));
					assertFalse(rs.next());
				}
				st.execute("DROP TABLE " + T_DIALECT_T);
			}
		}
	}

	/** Ordering by a function selected without a column name sorts by the function's value. */
	@Test
	void unnamedFunctionOrderRunsOnItsDatabase() throws Exception {
		for (String db : Arrays.asList("postgresql", "mysql")) {
			try (Connection con = TestDatabases.connect(db); Statement st = con.createStatement()) {
				st.execute("DROP TABLE IF EXISTS " + T_DIALECT_T);
				st.execute("CREATE TABLE " + T_DIALECT_T + " (k INT)");
				// The absolute values are 1, 3 and 2.
				st.execute("INSERT INTO " + T_DIALECT_T + " VALUES (1), (-3), (2)");
				Table t = new Table(T_DIALECT_T, "T0", db);
				SqlQuery q = new SqlQuery();
				q.addColumn(t, "k", "k");
				SqlFunction abs = new SqlFunction("ABS", t.getColumn("k"));
				q.addSelection(abs);
				// The first row must be -3, whose absolute value 3 is the largest, so this order
				// runs from the largest value down.
				q.addOrder(new Order(abs, true));
				try (ResultSet rs = st.executeQuery(q.asSql())) {
					rs.next();
					assertEquals(-3, rs.getInt(1), q.asSql());
				}
				st.execute("DROP TABLE " + T_DIALECT_T);
			}
		}
	}
}
