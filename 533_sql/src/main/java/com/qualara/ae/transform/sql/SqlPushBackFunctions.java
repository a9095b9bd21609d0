package com.qualara.ae.transform.sql;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.terms.Lambda;
import com.qualara.ae.asl.compiler.terms.Name;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.terms.ValueDecl;
import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.compiler.terms.json.JArray;
import com.qualara.ae.asl.compiler.terms.json.JObject;
import com.qualara.ae.asl.compiler.types.AnyType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.functions.LambdaFunction;
import com.qualara.ae.aslcodegen.AEWithPushBackCode;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.aslcodegen.PushBackCode;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.dboutput.util.DataModelUtil;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.transform.sql.impl.SqlDistinct;
import com.qualara.ae.transform.sql.impl.SqlFilterRecords;
import com.qualara.ae.transform.sql.impl.SqlRead;
import com.qualara.ae.transform.sql.impl.SqlSampling;
import com.qualara.ae.transform.sql.impl.SqlSort;
import com.qualara.ae.transform.sql.reader.SqlLocInfo;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.pushback.generators.Distinct;
import com.qualara.pushback.generators.Sampling;
import com.qualara.pushback.generators.Sort;
import com.qualara.pushback.generators.Source;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocMsg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The ASL functions of the steps a database can run: {@code filterRecords((r) => r.x > 3)},
 * {@code sort({"x": "descending", "y": "ascending"})},
 * {@code sampling({"ratio": 0.5, "seed": 7, "maximum": 100, "step": 1, "discard": false})},
 * {@code distinct({"keys": ["x"], "sort": {"y": "descending"}, "mode": "includeFirst"})}. Each is
 * applied to the plan so far: after a read of a "sql" data source, or after another such step, it
 * adds its SQL push-back step (with the read's when it is the first), which the engine hands to the
 * database. The local component of a step (its module and component named as the step) is what
 * runs when the step is not pushed back.
 */
public final class SqlPushBackFunctions {

	private SqlPushBackFunctions() {
	}

	public static FunctionDef[] all() {
		return new FunctionDef[] { new StepFunction("filterRecords"), new StepFunction("sort"), new StepFunction("sampling"),
				new StepFunction("distinct") };
	}

	private static class StepFunction extends FunctionDef {
		private final String name;

		StepFunction(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public FunctionType getType() {
			return new FunctionType(AnyType.get(), AnyType.get());
		}

		public Object apply(Object arg) {
			final PushBackGenerator step = makeStep(name, arg);
			return new FunctionDef() {
				public FunctionType getType() {
					return new FunctionType(AnyType.get(), AnyType.get());
				}

				public Object apply(Object code) {
					return addStep((Code) code, name, step);
				}
			};
		}
	}

	private static PushBackGenerator makeStep(String name, Object arg) {
		if ("filterRecords".equals(name)) {
			if (!(arg instanceof LambdaFunction)) {
				throw invalid("filterRecords needs a predicate (r) => ...");
			}
			// the step reads the predicate as a declared value over a lambda over the record's lambda
			SqlFilterRecords filter = new SqlFilterRecords();
			Term decl = new ValueDecl(new Name(name), new Lambda(((LambdaFunction) arg).getLambda()));
			filter.init(Collections.singleton(decl), null);
			return filter;
		}
		if (!(arg instanceof JObject)) {
			throw invalid(name + " needs a {...} setting");
		}
		final JObject conf = (JObject) arg;
		if ("sort".equals(name)) {
			final List<Tuple2<String, Boolean>> fields = orders(conf);
			SqlSort sort = new SqlSort();
			sort.init(new Sort.SortFieldsConf() {
				public List<Tuple2<String, Boolean>> getSortFieldInfo() {
					return fields;
				}
			});
			return sort;
		}
		if ("sampling".equals(name)) {
			SqlSampling sampling = new SqlSampling();
			sampling.init(new Sampling.SamplingConf() {
				public Integer getRandomSeed() {
					return conf.getInt("seed");
				}

				public Double getSamplingRatio() {
					return conf.get("ratio") instanceof Number ? ((Number) conf.get("ratio")).doubleValue() : null;
				}

				public Integer getSamplingStep() {
					return conf.getInt("step");
				}

				public Boolean isDiscard() {
					return conf.getBoolean("discard");
				}

				public Long getMaximumSample() {
					return conf.get("maximum") instanceof Number ? ((Number) conf.get("maximum")).longValue() : null;
				}
			});
			return sampling;
		}
		final List<String> keys = new ArrayList<String>();
		JArray k = conf.getArray("keys");
		for (int i = 0; k != null && i < k.getSize(); i++) {
			keys.add(k.getString(i));
		}
		final List<Tuple2<String, Boolean>> sorts = conf.getObject("sort") == null ? new ArrayList<Tuple2<String, Boolean>>()
				: orders(conf.getObject("sort"));
		SqlDistinct distinct = new SqlDistinct();
		distinct.init(new Distinct.DistinctFieldsConf() {
			public List<String> getGroupByFieldInfo() {
				return keys;
			}

			public List<Tuple2<String, Boolean>> getSecondarySortFieldInfo() {
				return sorts;
			}
		}, conf.getString("mode") == null ? "includeFirst" : conf.getString("mode"));
		return distinct;
	}

	/** The fields in order, each true when "descending". */
	private static List<Tuple2<String, Boolean>> orders(JObject conf) {
		List<Tuple2<String, Boolean>> fields = new ArrayList<Tuple2<String, Boolean>>();
		for (String f : conf.getFields()) {
			fields.add(new Tuple2<String, Boolean>(f, "descending".equalsIgnoreCase(String.valueOf(conf.get(f)))));
		}
		return fields;
	}

	/**
	 * The plan with the step added: after push-back steps it is one more; after the read of a
	 * database location it follows that read, made a push-back step itself.
	 */
	private static Code addStep(Code code, String name, PushBackGenerator step) {
		ComponentCode local = new ComponentCode(new StreamComponent.Builder().setModuleId(name).setComponentId(name).build());
		AEWithPushBackCode added = new AEWithPushBackCode(local, new PushBackCode(step));
		if (!(code instanceof ExecutionCode) && code.getLast() instanceof AEWithPushBackCode) {
			return code.add(added);
		}
		InputDataComponent read = sqlRead(code);
		if (read == null) {
			throw invalid(name + " follows a read of a database table or another step of the database");
		}
		final SqlLocInfo loc = (SqlLocInfo) read.getInputLocations().get(0);
		final DataModel dm = read.getOutputDataModel() != null ? read.getOutputDataModel() : tableModel(loc);
		SqlRead source = new SqlRead();
		source.init(new Source.SourceInfo() {
			public Collection<LocInfo> getLocations() {
				return Collections.<LocInfo>singletonList(loc);
			}

			public String getFormat() {
				return "sql";
			}

			public DataModel getDataModel() {
				return dm;
			}
		});
		read.setOutputDataModel(dm);
		Code plan = new Code();
		plan.add(new AEWithPushBackCode(read, new PushBackCode(source)));
		return plan.add(added);
	}

	/** The plan's only component when it reads one database location, else null. */
	private static InputDataComponent sqlRead(Code code) {
		List<Code> members = code instanceof ExecutionCode ? code.getMembers() : Collections.<Code>emptyList();
		if (members.size() == 1 && members.get(0) instanceof InputDataComponent) {
			InputDataComponent read = (InputDataComponent) members.get(0);
			if (read.getInputLocations().size() == 1 && read.getInputLocations().get(0) instanceof SqlLocInfo) {
				return read;
			}
		}
		return null;
	}

	/** The data model of the location's table (or query), from the database's description of it. */
	private static DataModel tableModel(SqlLocInfo loc) {
		String sql = loc.getFallBackSql() != null ? loc.getFallBackSql() : "SELECT * FROM " + loc.getTableName();
		ConnectionFactory factory = ConnectionFactory.getConnectionFactory(loc.getAttributes());
		Connection conn = factory.getConnection();
		try (PreparedStatement st = conn.prepareStatement(sql)) {
			return DataModelUtil.makeDataModel(st.getMetaData(), loc.getDBType(), null);
		} catch (SQLException e) {
			throw new EvaluationException(new LocMsg(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, e.getMessage()), e);
		} finally {
			factory.release(conn);
		}
	}

	private static EvaluationException invalid(String why) {
		return new EvaluationException(new LocMsg(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, why));
	}
}
