/*
 * Builds SQL push-back chains without a database. read makes an SqlRead over a location with
 * placeholder driver settings and a two-field model (a int, b string). sampling, sorted and filter
 * each wrap the previous SqlPushBack in one more step. The first test checks how the generated
 * text differs by database type. The second checks that bad settings, or steps a dialect cannot
 * express, make generate throw PushBackGenerationException with a specific message id.
 */
package com.qualara.ae.transform.sql;

import static org.junit.jupiter.api.Assertions.*;

import com.qualara.ae.asl.compiler.terms.Arg;
import com.qualara.ae.asl.compiler.terms.Field;
import com.qualara.ae.asl.compiler.terms.Gt;
import com.qualara.ae.asl.compiler.terms.Int;
import com.qualara.ae.asl.compiler.terms.Lambda;
import com.qualara.ae.asl.compiler.terms.Name;
import com.qualara.ae.asl.compiler.terms.ValueDecl;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.transform.sql.impl.SqlDistinct;
import com.qualara.ae.transform.sql.impl.SqlFilterRecords;
import com.qualara.ae.transform.sql.impl.SqlRead;
import com.qualara.ae.transform.sql.impl.SqlSampling;
import com.qualara.ae.transform.sql.impl.SqlSort;
import com.qualara.ae.transform.sql.reader.SqlLocInfo;
import com.qualara.datamodel.DataModel;
import com.qualara.pushback.exceptions.PushBackGenerationException;
import com.qualara.pushback.generators.Distinct;
import com.qualara.pushback.generators.Sampling;
import com.qualara.pushback.generators.Source;
import com.qualara.utilities.functional.Tuple2;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The SQL each database gets for the steps, and the steps the push-back refuses. */
class SqlStepsTest {

	/**
	 * Only the database type varies; the driver class and URL are never used, as nothing here
	 * connects.
	 */
	private static SqlPushBack read(String dbType) {
		Map<String, String> attrs = new HashMap<String, String>();
		attrs.put("db.databasetype", dbType);
		attrs.put("db.tablename", "t");
		attrs.put("db.driver.class", "d");
		attrs.put("db.driver.url", "u");
		final LocInfo loc = new SqlLocInfo(attrs);
		final DataModel dm = new DataModel().fromXMLString("<DataModel><Fields count=\"2\"><Field name=\"a\" storage=\"int\"/>"
				+ "<Field name=\"b\" storage=\"string\"/></Fields></DataModel>");
		SqlRead r = new SqlRead();
		r.init(new Source.SourceInfo() {
			public Collection<LocInfo> getLocations() {
				return Collections.singletonList(loc);
			}

			public String getFormat() {
				return "sql";
			}

			public DataModel getDataModel() {
				return dm;
			}
		});
		// The source starts the chain, so it gets no input.
		return (SqlPushBack) r.generate(null);
	}

	/**
	 * Wraps the input in a sampling step seeded with 7; a null ratio, step or maximum leaves that
	 * setting unset, and discard is always null.
	 */
	private static SqlPushBack sampling(SqlPushBack in, final Double ratio, final Integer step, final Long max) {
		SqlSampling s = new SqlSampling();
		s.init(new Sampling.SamplingConf() {
			public Integer getRandomSeed() {
				return 7;
			}

			public Double getSamplingRatio() {
				return ratio;
			}

			public Integer getSamplingStep() {
				return step;
			}

			public Boolean isDiscard() {
				return null;
			}

			public Long getMaximumSample() {
				return max;
			}
		});
		return (SqlPushBack) s.generate(in);
	}

	private static SqlPushBack sorted(SqlPushBack in) {
		SqlSort s = new SqlSort();
		// Sorts by the single field a, with the flag true.
		final List<Tuple2<String, Boolean>> f = Collections.singletonList(new Tuple2<String, Boolean>("a", true));
		s.init(() -> f);
		return (SqlPushBack) s.generate(in);
	}

	private static SqlPushBack filter(SqlPushBack in, String field) {
		SqlFilterRecords f = new SqlFilterRecords();
		// Builds the ASL lambda (r) => r.<field> > 1, bound to the name p; the "nope" case below
		// shows that a field missing from the model cannot be converted.
		f.init(Collections.singleton(new ValueDecl(new Name("p"),
				new Lambda(new Lambda(new Arg("r"), new Gt(new Field(new Name("r"), new Name(field)), new Int(1)))))), null);
		return (SqlPushBack) f.generate(in);
	}

	private static String sql(SqlPushBack pb) {
		return pb.getQuery().asSql();
	}

	@Test
	void rowLimitsSamplingAndFiltersFollowTheDatabase() {
		// A maximum of 5 becomes TOP 5 for SQL Server and a trailing FETCH FIRST for Oracle.
		assertTrue(sql(sampling(sorted(read("sqlserver")), 1.0, null, 5L)).contains("SELECT  TOP 5"));
		assertTrue(sql(sampling(sorted(read("oracle")), 1.0, null, 5L)).endsWith("FETCH FIRST 5 ROWS ONLY"));
		// On MySQL the filter and the sampling share one WHERE clause. Ratio 0.5 with step 2 is
		// expected as RAND(7) < 0.25, that is 0.5 divided by 2 and seeded with 7, and the maximum
		// becomes LIMIT 5.
		String mysql = sql(sampling(filter(read("mysql"), "a"), 0.5, 2, 5L));
		assertTrue(mysql.contains("WHERE (((T") && mysql.contains(".a) > (1))) AND (RAND(7) < 0.25)") && mysql.endsWith("LIMIT 5"), mysql);
		// With no step and no maximum, PostgreSQL samples with RANDOM() < 0.5 alone.
		assertTrue(sql(sampling(read("postgresql"), 0.5, null, null)).contains("RANDOM() < 0.5"));
	}

	@Test
	void stepsTheDatabaseCannotTakeAreRefused() {
		// A ratio above 1, here 1.5, and a step of 0 are each refused with their own message id.
		assertEquals(SqlMessages.INVALID_SAMPLING_RATIO, assertThrows(PushBackGenerationException.class,
				() -> sampling(read("postgresql"), 1.5, null, null)).getLocMsg().getMsgId());
		assertEquals(SqlMessages.INVALID_SAMPLING_STEP, assertThrows(PushBackGenerationException.class,
				() -> sampling(read("postgresql"), 0.5, 0, null)).getLocMsg().getMsgId());
		// A filter on a field missing from the model cannot be turned into SQL.
		assertEquals(SqlMessages.CANNOT_CONVVERT, assertThrows(PushBackGenerationException.class,
				() -> filter(read("postgresql"), "nope")).getLocMsg().getMsgId());
		// Distinct by b keeping the first row is accepted when built, but generating it for MySQL
		// fails with CONVVERT_FAILURE.
		SqlDistinct d = new SqlDistinct();
		d.init(new Distinct.DistinctFieldsConf() {
			public List<String> getGroupByFieldInfo() {
				return Collections.singletonList("b");
			}

			public List<Tuple2<String, Boolean>> getSecondarySortFieldInfo() {
				return Collections.emptyList();
			}
		}, "includeFirst");
		assertEquals(SqlMessages.CONVVERT_FAILURE, assertThrows(PushBackGenerationException.class,
				() -> d.generate(read("mysql"))).getLocMsg().getMsgId());
	}
}
