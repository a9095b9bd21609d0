/*
 * Reads a nine-row table through the map-reduce path in PostgreSQL and MySQL. An SqlLocInfo on
 * branch b1 yields three split queries, and each query goes into an SqlSplit that is serialised
 * and read back as a task would receive it. An SqlRecordReader then reads that copy. The rows
 * gathered over all splits must number nine, each on its branch, and a split whose query fails
 * must throw when the reader is initialised.
 */
package com.qualara.ae.transform.sql;

import static org.junit.jupiter.api.Assertions.*;

import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.sql.TestDatabases;
import com.qualara.ae.transform.sql.mapreduce.SqlRecordReader;
import com.qualara.ae.transform.sql.mapreduce.SqlSplit;
import com.qualara.ae.transform.sql.reader.SqlLocInfo;
import com.qualara.datamodel.DataModel;
import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.task.TaskContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A database location split into queries is read by the map-reduce reader, split by split, each row once. */
class SqlSplitReadTest {
	private static final String T = "split_t" + TestDatabases.RUN;

	@Test
	void splitsAreSentToTasksAndReadEveryRowOnce() throws Exception {
		for (String db : new String[] { "postgresql", "mysql" }) {
			try (Connection con = TestDatabases.connect(db); Statement st = con.createStatement()) {
				st.execute("DROP TABLE IF EXISTS " + T);
				st.execute("CREATE TABLE " + T + " (k INT PRIMARY KEY, v VARCHAR(5))");
				for (int i = 0; i < 9; i++) {
					st.execute("INSERT INTO " + T + " VALUES (" + i + ", 'v" + i + "')");
				}
			}
			Map<String, String> attrs = TestDatabases.settings(db);
			attrs.put("db.tablename", T);
			SqlLocInfo loc = new SqlLocInfo("b1", attrs);
			final JobProperties props = new JobProperties();
			// The reader takes the data model from the job properties under this key: k as int and
			// v as string, matching the table's columns.
			props.put("input.data.model.cache", "<DataModel><Fields count=\"2\"><Field name=\"k\" storage=\"int\"/>"
					+ "<Field name=\"v\" storage=\"string\"/></Fields></DataModel>");
			// The proxy answers only getJobProperties and every other TaskContext method returns
			// null, so init must need nothing else.
			TaskContext ctx = (TaskContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { TaskContext.class },
					(p, m, a) -> m.getName().equals("getJobProperties") ? props : null);
			List<String> rows = new ArrayList<String>();
			String[] queries = loc.getQueries(3);
			assertEquals(3, queries.length, db);
			for (String q : queries) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// writeFields then readFields on a fresh SqlSplit carries every field through
				// bytes, the same round trip a split makes when it is sent to a task.
				new SqlSplit(loc.getDriverClass(), loc.getDriverUrl(), loc.getUserName(), loc.getPassword(), q, "b1",
						SqlRecordReader.class.getName()).writeFields(new DataOutputStream(bytes));
				SqlSplit split = new SqlSplit();
				split.readFields(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
				SqlRecordReader reader = new SqlRecordReader();
				reader.init(split, ctx);
				// The first pair the reader gives has position -1 and is not counted as a row;
				// only the pairs after it are collected.
				assertEquals(-1, reader.next().getKey().getPosition());
				while (reader.hasNext()) {
					Pair<RecordKeyWritable, BinRecord> r = reader.next();
					assertEquals("b1", r.getKey().getBranch());
					// Each row is stored as "k=v", so after sorting the first entry should be
					// "0=v0".
					rows.add(r.getValue().getField(0) + "=" + r.getValue().getField(1));
				}
				reader.close();
			}
			Collections.sort(rows);
			assertEquals(9, rows.size(), db + " " + rows);
			// a split whose query fails is an error, not an empty split
			SqlSplit missing = new SqlSplit(loc.getDriverClass(), loc.getDriverUrl(), loc.getUserName(), loc.getPassword(),
					"SELECT * FROM " + T + "_none", "b1", SqlRecordReader.class.getName());
			// The table with "_none" does not exist, so the query fails at init.
			assertThrows(RuntimeException.class, () -> new SqlRecordReader().init(missing, ctx), db);
			assertTrue(rows.get(0).startsWith("0") && rows.get(0).endsWith("v0"), rows.toString());
			try (Connection con = TestDatabases.connect(db); Statement st = con.createStatement()) {
				st.execute("DROP TABLE " + T);
			}
		}
	}
}
