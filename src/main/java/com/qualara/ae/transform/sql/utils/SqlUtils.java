package com.qualara.ae.transform.sql.utils;

import com.qualara.ae.asl.compiler.terms.Bool;
import com.qualara.ae.asl.compiler.terms.Chr;
import com.qualara.ae.asl.compiler.terms.Field;
import com.qualara.ae.asl.compiler.terms.Func;
import com.qualara.ae.asl.compiler.terms.FuncArg;
import com.qualara.ae.asl.compiler.terms.Int;
import com.qualara.ae.asl.compiler.terms.Name;
import com.qualara.ae.asl.compiler.terms.Nothing;
import com.qualara.ae.asl.compiler.terms.Real;
import com.qualara.ae.asl.compiler.terms.Str;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.helpers.db.SqlQuirks;
import com.qualara.ae.sql.Selectable;
import com.qualara.ae.sql.api.SqlQuery;
import com.qualara.ae.sql.condition.StringCondition;
import com.qualara.ae.sql.context.SqlRenderContext;
import com.qualara.ae.sql.expr.Expr;
import com.qualara.ae.sql.function.SqlArgumentDef;
import com.qualara.ae.sql.function.SqlArgumentDef.SqlType;
import com.qualara.ae.sql.function.SqlFuncdefMessages;
import com.qualara.ae.sql.function.SqlFunctionDef;
import com.qualara.ae.sql.function.SqlFunctionHolder;
import com.qualara.ae.sql.function.SqlFunctionRegistrar;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.ae.transform.sql.DatabaseInfo;
import com.qualara.ae.transform.sql.SqlPushBack;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The SQL push-back helpers: aliases, the database of a push-back, ASL expressions as SQL, and the
 * row limits and random sampling of each database.
 */
public class SqlUtils {

	private static final AtomicLong SEQ = new AtomicLong();

	/** The arithmetic operators written the same in every database (no dialect function). */
	private static final List<String> PLAIN_OPS = Arrays.asList("+", "-", "*");

	private SqlUtils() {
	}

	/** A new alias for a table or sub-query, unique in this process. */
	public static String generateSeqNumber(SqlPushBack pushBack) {
		return "T" + SEQ.getAndIncrement();
	}

	/** A copy of the push-back's database settings; empty for the first step (no push-back). */
	public static DatabaseInfo getDatabaseInfo(SqlPushBack pushBack) {
		return pushBack == null || pushBack.getDatabaseInfo() == null ? new DatabaseInfo()
				: new DatabaseInfo(pushBack.getDatabaseInfo().getProperties());
	}

	public static String getDBType(SqlPushBack pushBack) {
		return pushBack == null || pushBack.getDatabaseInfo() == null ? null
				: pushBack.getDatabaseInfo().getProperty("db.databasetype");
	}

	/**
	 * The ASL expression as a SQL expression of the database: record fields become the query's
	 * select items, literals SQL literals, operators and functions the dialect's functions
	 * (SqlFunctionRegistrar), "+", "-" and "*" themselves. Anything else cannot be converted.
	 */
	public static String aslExpToSqlExp(Term term, SqlQuery query, String dbType, Collection<DataModel> dataModels)
			throws SqlFunctionException {
		return toArg(term, query, dbType, dataModels).toSql();
	}

	private static SqlArgumentDef toArg(Term term, SqlQuery query, String dbType, Collection<DataModel> dataModels) {
		if (term instanceof Nothing) {
			return SqlArgumentDef.of("NULL", SqlType.Nothing);
		}
		if (term instanceof Int || term instanceof Real) {
			Object v = ((com.qualara.ae.asl.compiler.terms.Literal) term).getValue();
			return v == null ? SqlArgumentDef.of("NULL", SqlType.Nothing)
					: SqlArgumentDef.of(v.toString(), term instanceof Int ? SqlType.Int : SqlType.Real);
		}
		if (term instanceof Str || term instanceof Chr) {
			Object v = ((com.qualara.ae.asl.compiler.terms.Literal) term).getValue();
			return v == null ? SqlArgumentDef.of("NULL", SqlType.Nothing)
					: SqlArgumentDef.of("'" + v.toString().replace("'", "''") + "'", term instanceof Str ? SqlType.Str : SqlType.Chr);
		}
		if (term instanceof Bool) {
			return SqlArgumentDef.of(Boolean.TRUE.equals(((Bool) term).getValue()) ? "1=1" : "1=2", SqlType.Bool);
		}
		if (term instanceof Field || term instanceof Name) {
			String name = term instanceof Field ? ((Field) term).getFieldName().getValue() : ((Name) term).getValue();
			return fieldArg(name, query, dbType, dataModels);
		}
		if (term instanceof Func) {
			Func f = (Func) term;
			List<SqlArgumentDef> args = new ArrayList<SqlArgumentDef>();
			for (FuncArg a = f.getArgs(); a != null && a.getArg() != null; a = a.getRest()) {
				args.add(toArg(a.getArg(), query, dbType, dataModels));
			}
			String name = f.getName();
			if (PLAIN_OPS.contains(name)) {
				return plainOp(name, args);
			}
			SqlFunctionHolder holder = functions().getSqlFunctionHolder(dbType);
			SqlFunctionDef def = holder == null || name == null ? null : holder.getSqlFunction(name);
			if (def != null) {
				final SqlFunctionDef applied = def.withArgs(args);
				return SqlArgumentDef.of(applied.toSql(), applied.getSqlType());
			}
		}
		throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPES, String.valueOf(term)));
	}

	private static SqlArgumentDef fieldArg(String name, SqlQuery query, String dbType, Collection<DataModel> dataModels) {
		Selectable sel = query.getSelection(SqlQuirks.getName(dbType, name));
		if (sel == null) {
			throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_TYPES, name));
		}
		SqlRenderContext ctx = new SqlRenderContext(null);
		sel.toSqlWithoutAlias(ctx);
		SqlType type = SqlType.Unknown;
		com.qualara.datamodel.Field field = getField(dataModels, name);
		if (field != null && field.getStorage() != null) {
			switch (field.getStorage()) {
			case INT: type = SqlType.Int; break;
			case REAL: type = SqlType.Real; break;
			case STRING: type = SqlType.Str; break;
			case DATE: type = SqlType.Date; break;
			case TIME: type = SqlType.Time; break;
			case TIMESTAMP: type = SqlType.Timestamp; break;
			default: type = SqlType.Unknown;
			}
		}
		return SqlArgumentDef.of(ctx.toSql().trim(), type);
	}

	private static SqlArgumentDef plainOp(String op, List<SqlArgumentDef> args) {
		if (args.size() == 1 && "-".equals(op)) {
			return SqlArgumentDef.of("(-(" + args.get(0).toSql() + "))", args.get(0).getSqlType());
		}
		if (args.size() != 2) {
			throw new SqlFunctionException(new LocMsg(SqlFuncdefMessages.INVALID_ARG_NUMBER, op));
		}
		SqlType t = args.get(0).getSqlType() == SqlType.Real || args.get(1).getSqlType() == SqlType.Real ? SqlType.Real
				: args.get(0).getSqlType();
		return SqlArgumentDef.of("((" + args.get(0).toSql() + ") " + op + " (" + args.get(1).toSql() + "))", t);
	}

	/** The first field of that name in the data models, or null. */
	public static com.qualara.datamodel.Field getField(Collection<DataModel> dataModels, String name) {
		if (dataModels != null) {
			for (DataModel dm : dataModels) {
				if (dm != null && dm.getFields() != null && dm.getFields().getField(name) != null) {
					return dm.getFields().getField(name);
				}
			}
		}
		return null;
	}

	private static SqlFunctionRegistrar functions() {
		SqlFunctionRegistrar reg = ServiceRegistrar.get().getServiceOrNull(SqlFunctionRegistrar.class);
		return reg != null ? reg : new SqlFunctionRegistrar();
	}

	/**
	 * Keeps at most maxRows rows (nothing when null): TOP n for SQL Server, Sybase IQ and Teradata,
	 * FETCH FIRST n ROWS ONLY for DB2 and Oracle, LIMIT n elsewhere. A smaller limit already set
	 * stays.
	 */
	public static void addTopRowsCondition(SqlQuery query, Long maxRows, String dbType) {
		if (maxRows == null || maxRows < 0) {
			return;
		}
		String type = dbType == null ? "" : SqlQuirks.getPrimaryDatabaseType(dbType).toLowerCase(Locale.ROOT);
		if (Arrays.asList("sqlserver", "sybaseiq", "teradata").contains(type)) {
			query.setTopSelection(new RowLimit(" TOP " + maxRows + " ", maxRows));
		} else if (Arrays.asList("db2", "oracle").contains(type)) {
			setFetch(query, new RowLimit(" FETCH FIRST " + maxRows + " ROWS ONLY", maxRows));
		} else {
			setFetch(query, new RowLimit(" LIMIT " + maxRows, maxRows));
		}
	}

	private static void setFetch(SqlQuery query, RowLimit limit) {
		if (!(query.getFetchSelection() instanceof RowLimit) || ((RowLimit) query.getFetchSelection()).rows > limit.rows) {
			query.setFetchSelection(limit);
		}
	}

	/**
	 * SQL Server and Sybase IQ accept an ORDER BY in a sub-query only with TOP: the ordered query
	 * selects TOP 100 PERCENT there. Other databases need nothing.
	 */
	public static void addTopPercentCondition(SqlQuery query, String dbType) {
		String type = dbType == null ? "" : SqlQuirks.getPrimaryDatabaseType(dbType).toLowerCase(Locale.ROOT);
		if (Arrays.asList("sqlserver", "sybaseiq").contains(type)) {
			query.setTopSelection(new RowLimit(" TOP 100 PERCENT ", Long.MAX_VALUE));
		}
	}

	/**
	 * Keeps each row with the probability ratio (nothing when null or 1 and more): the database's
	 * random number below the ratio, seeded where the function takes a seed (MySQL's RAND).
	 */
	public static void addSamplingRowsCondition(SqlQuery query, Integer seed, Double ratio, String dbType) {
		if (ratio == null || ratio >= 1.0) {
			return;
		}
		String type = dbType == null ? "" : SqlQuirks.getPrimaryDatabaseType(dbType).toLowerCase(Locale.ROOT);
		String random;
		if ("mysql".equals(type)) {
			random = seed == null ? "RAND()" : "RAND(" + seed + ")";
		} else if ("oracle".equals(type)) {
			random = "DBMS_RANDOM.VALUE";
		} else if ("db2".equals(type) || "hive".equals(type)) {
			random = seed == null ? "RAND()" : "RAND(" + seed + ")";
		} else if ("sqlserver".equals(type) || "sybaseiq".equals(type)) {
			random = "RAND(CHECKSUM(NEWID()))";
		} else {
			random = "RANDOM()";
		}
		StringCondition cond = new StringCondition(random + " < " + ratio);
		if (query.getGroupby().size() > 0) {
			query.addHaving(cond);
		} else {
			query.addCondition(cond);
		}
	}

	/** A row limit, kept with its row count so that the smaller of two limits wins. */
	private static class RowLimit extends Expr {
		private final String text;
		private final long rows;

		RowLimit(String text, long rows) {
			this.text = text;
			this.rows = rows;
		}

		@Override
		public String getExpr() {
			return text;
		}
	}
}
