package com.qualara.ae.transform.sql;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.terms.Lambda;
import com.qualara.ae.asl.compiler.terms.Name;
import com.qualara.ae.asl.compiler.terms.Str;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.terms.Tuple;
import com.qualara.ae.asl.compiler.terms.ValueDecl;
import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.compiler.terms.json.JArray;
import com.qualara.ae.asl.compiler.terms.json.JObject;
import com.qualara.ae.asl.compiler.types.AnyType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.RecordType;
import com.qualara.ae.asl.compiler.types.TupleType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.functions.LambdaFunction;
import com.qualara.ae.asl.util.StorageUtils;
import com.qualara.ae.asl.util.TypeSystemUtils;
import com.qualara.ae.aslcodegen.AEWithPushBackCode;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.aslcodegen.PushBackCode;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.transform.sql.impl.SqlDistinct;
import com.qualara.ae.transform.sql.impl.SqlFilterRecords;
import com.qualara.ae.transform.sql.impl.SqlRank;
import com.qualara.ae.transform.sql.impl.SqlRead;
import com.qualara.ae.transform.sql.impl.SqlReclassifyField;
import com.qualara.ae.transform.sql.impl.SqlSampling;
import com.qualara.ae.transform.sql.impl.SqlSort;
import com.qualara.ae.transform.sql.reader.DatabaseDataReadProvider;
import com.qualara.ae.transform.sql.reader.SqlLocInfo;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.pushback.generators.Distinct;
import com.qualara.pushback.generators.Rank;
import com.qualara.pushback.generators.Sampling;
import com.qualara.pushback.generators.Sort;
import com.qualara.pushback.generators.Source;
import com.qualara.utilities.functional.SinglyLinkedList;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocMsg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The ASL functions of the steps a database can run: {@code filterRecords((r) => r.x > 3)},
 * {@code sort({"x": "descending", "y": "ascending"})},
 * {@code sampling({"ratio": 0.5, "seed": 7, "maximum": 100, "step": 1, "discard": false})},
 * {@code distinct({"keys": ["x"], "sort": {"y": "descending"}, "mode": "includeFirst"})},
 * {@code rank({"outField": "r", "mode": "dense", "groupBy": ["g"], "orderBy": {"y": "descending"}})}
 * (mode rank, dense or number), {@code reclassifyField((r) => ("z", r.x * 2))}. Each is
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
				new StepFunction("distinct"), new StepFunction("rank"), new StepFunction("reclassifyField") };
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

		public Object apply(final Object arg) {
			return new FunctionDef() {
				public FunctionType getType() {
					return new FunctionType(AnyType.get(), AnyType.get());
				}

				public Object apply(Object code) {
					return addStep((Code) code, name, arg);
				}
			};
		}
	}

	/** The step of the setting, for input of the data model given. */
	private static SqlPushBackGenerator makeStep(String name, Object arg, DataModel input) {
		if ("reclassifyField".equals(name)) {
			return reclassifyField(arg, input);
		}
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
		if ("rank".equals(name)) {
			final List<String> groups = strings(conf.getArray("groupBy"));
			final List<Tuple2<String, Boolean>> order = conf.getObject("orderBy") == null ? new ArrayList<Tuple2<String, Boolean>>()
					: orders(conf.getObject("orderBy"));
			final Rank.Mode mode;
			try {
				mode = Rank.Mode.valueOf(conf.getString("mode") == null ? "RANK" : conf.getString("mode").toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException e) {
				throw invalid("rank's mode is rank, dense or number");
			}
			SqlRank rank = new SqlRank();
			rank.init(new Rank.RankConf() {
				public String getOutField() {
					return conf.getString("outField");
				}

				public Rank.Mode getMode() {
					return mode;
				}

				public Iterable<String> getGroupBy() {
					return groups;
				}

				public Iterable<Tuple2<String, Boolean>> getOrderBy() {
					return order;
				}
			});
			return rank;
		}
		final List<String> keys = strings(conf.getArray("keys"));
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

	private static List<String> strings(JArray a) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getSize(); i++) {
			l.add(a.getString(i));
		}
		return l;
	}

	/**
	 * {@code reclassifyField((r) => ("field", value))}: the field (new, or replaced) set to the
	 * value, of the type the value has for records of the input's data model.
	 */
	private static SqlPushBackGenerator reclassifyField(Object arg, DataModel input) {
		Term body = arg instanceof LambdaFunction ? ((LambdaFunction) arg).getLambda().getExpression() : null;
		if (!(body instanceof Tuple) || ((Tuple) body).getMembers().length != 2 || !(((Tuple) body).getMembers()[0] instanceof Str)) {
			throw invalid("reclassifyField needs (r) => (\"field\", value)");
		}
		List<RecordType.FieldType> fields = new ArrayList<RecordType.FieldType>();
		for (Field f : input == null ? Collections.<Field>emptyList() : input.getFields()) {
			fields.add(new RecordType.FieldType(f.getName(), StorageUtils.fieldToType(f)));
		}
		Type result = TypeSystemUtils.reveal(((LambdaFunction) arg).withArgTypes(new SinglyLinkedList<Type>(new RecordType(fields)))
				.getType().getReturnType());
		String field = String.valueOf(((Str) ((Tuple) body).getMembers()[0]).getValue());
		SqlReclassifyField step = new SqlReclassifyField();
		step.init(new RecordType.FieldType(field, result instanceof TupleType ? ((TupleType) result).getTypes()[1] : null), null,
				Collections.<Term>singleton(new ValueDecl(new Name("reclassifyField"), new Lambda(((LambdaFunction) arg).getLambda()))));
		return step;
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
	private static Code addStep(Code code, String name, Object arg) {
		ComponentCode local = new ComponentCode(new StreamComponent.Builder().setModuleId(name).setComponentId(name).build());
		if (!(code instanceof ExecutionCode) && code.getLast() instanceof AEWithPushBackCode) {
			return step(code, local, makeStep(name, arg, code.getLast().getOutputDataModel()), code.getLast().getOutputDataModel());
		}
		InputDataComponent read = sqlRead(code);
		if (read == null) {
			throw invalid(name + " follows a read of a database table or another step of the database");
		}
		final SqlLocInfo loc = (SqlLocInfo) read.getInputLocations().get(0);
		final DataModel dm = read.getOutputDataModel() != null ? read.getOutputDataModel() : DatabaseDataReadProvider.tableModel(loc);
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
		plan.add(new AEWithPushBackCode(read, new PushBackCode(source)).setOutputDataModel(dm));
		return step(plan, local, makeStep(name, arg, dm), dm);
	}

	/**
	 * The plan with the step added, the step and the plan carrying the step's output data model:
	 * the input's, with rank's field added or reclassifyField's field set.
	 */
	private static Code step(Code plan, ComponentCode local, SqlPushBackGenerator step, DataModel input) {
		DataModel out = step.outDataModel(input);
		return plan.add(new AEWithPushBackCode(local, new PushBackCode(step)).setOutputDataModel(out)).setOutputDataModel(out);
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

	private static EvaluationException invalid(String why) {
		return new EvaluationException(new LocMsg(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, why));
	}
}
