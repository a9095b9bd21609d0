/*
 * Runs one SQL statement given by the component's parameters and hands its rows on as a lazily
 * read channel. execute checks the parameters, loads the driver by reflection, connects (inside a
 * Kerberos Subject when the URL carries a token), runs the query, builds the data model from the
 * result's metadata and skips the leading rows. Rows then holds the open connection, statement and
 * result set, and yields one DBRecord per row until the limit or the end of the result.
 */
package com.qualara.ae.transform.sql.reader;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.dboutput.util.DataModelUtil;
import com.qualara.ae.helpers.db.LoginUtils;
import com.qualara.ae.transform.sql.mapreduce.DBRecord;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.utilities.i18n.LocException;

import java.io.Closeable;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.security.auth.Subject;

/**
 * The database read component ("dbcomponent"): runs "sqlStatement" over the "driver" class and the
 * "connection" URL (a ";db.kerberos.token=" part connects as the token's Subject) and gives its
 * rows, from row "startRecord" (0 for the first) and at most "maxRecordsCount" of them; the data
 * model is the result's.
 */
public class DbReadComponent implements AnalyticComponent {

	public static final String ID = "dbcomponent";

	private final ComponentDescriptor descriptor;

	public DbReadComponent(ComponentDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public ComponentDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * A missing parameter or value gives null, which execute treats as absent.
	 */
	private static String text(Parameters params, String name) {
		Parameter p = params.get(name);
		Object v = p == null || p.getValue() == null ? null : p.getValue().getRawValue();
		return v == null ? null : v.toString();
	}

	public RecordChannel execute(RecordChannel input, Parameters params, ExecutionContext ctx) {
		final String driverClass = text(params, "driver");
		String url = text(params, "connection");
		final String sql = text(params, "sqlStatement");
		if (driverClass == null || url == null || sql == null) {
			throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, "dbcomponent needs driver, connection and sqlStatement");
		}
		// A missing startRecord means the first row and a missing maxRecordsCount means no limit.
		// A non-numeric value makes parseLong throw before any connection is opened.
		final long start = text(params, "startRecord") == null ? 0 : Long.parseLong(text(params, "startRecord"));
		final long max = text(params, "maxRecordsCount") == null ? Long.MAX_VALUE : Long.parseLong(text(params, "maxRecordsCount"));
		final String[] parts = url.split(";db.kerberos.token=");
		final Connection con;
		final Statement st;
		final ResultSet rs;
		final DataModel dm;
		try {
			final Driver driver = (Driver) Class.forName(driverClass).getDeclaredConstructor().newInstance();
			if (parts.length == 2) {
				// The subject is looked up by the token and the URL's second colon-separated
				// piece, and the connection is opened inside Subject.doAs with that subject.
				Subject subject = LoginUtils.getSubject(parts[1], parts[0].split(":")[1]);
				if (subject == null) {
					throw new SecurityException("A JDBC Connection cannot be obtained. Kerberos connection required. Subject=null");
				}
				con = Subject.doAs(subject, (PrivilegedExceptionAction<Connection>) () -> driver.connect(parts[0], new Properties()));
			} else {
				con = driver.connect(url, new Properties());
			}
			// The nested catches close what was opened before a failure: the statement if the
			// query or metadata step fails, and the connection in either case. The outer catch
			// then wraps the error as a LocException.
			try {
				st = con.createStatement();
				try {
					rs = st.executeQuery(sql);
					dm = DataModelUtil.makeDataModel(rs.getMetaData(), null, null);
					// With startRecord 3 the first three rows are consumed, so the first record
					// handed on is the fourth. The loop stops early if the result runs out.
					for (long i = 0; i < start && rs.next(); i++) {
						// rows before startRecord are skipped
					}
				} catch (Exception e) {
					st.close();
					throw e;
				}
			} catch (Exception e) {
				con.close();
				throw e;
			}
		} catch (Exception e) {
			throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED_WITH_REASON, e, e.getMessage());
		}
		// Nothing is closed on success, because Rows owns the connection, statement and result set
		// from here on.
		return new Rows(sql, dm, con, st, rs, max);
	}

	/** The result's rows; closing the channel closes the result and its connection. */
	private static class Rows implements RecordChannel, Closeable {
		private final String name;
		private final DataModel dataModel;
		private final Connection con;
		private final Statement st;
		private final ResultSet rs;
		private final long max;

		Rows(String name, DataModel dataModel, Connection con, Statement st, ResultSet rs, long max) {
			this.name = name;
			this.dataModel = dataModel;
			this.con = con;
			this.st = st;
			this.rs = rs;
			this.max = max;
		}

		public String getName() {
			return name;
		}

		public DataModel getDataModel() {
			return dataModel;
		}

		public RecordIterator<Record> getRecordIterator() {
			return new RecordIterator<Record>() {
				// count is the number of records returned so far. ahead caches hasNext's answer;
				// null means the cursor has not yet moved for the next record.
				private long count;
				private Boolean ahead;

				public boolean hasNext() {
					try {
						if (ahead == null) {
							// With maxRecordsCount 2, count is 2 after two records and the result
							// is not advanced again. Hitting the limit or the end closes
							// everything.
							ahead = count < max && rs.next();
							if (!ahead) {
								close();
							}
						}
						return ahead;
					} catch (SQLException e) {
						throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED_WITH_REASON, e, e.getMessage());
					}
				}

				// next gives null once the rows are done. Clearing ahead makes the next hasNext
				// move the cursor.
				public Record next() {
					if (!hasNext()) {
						return null;
					}
					ahead = null;
					count++;
					DBRecord r = new DBRecord();
					r.setDataModel(dataModel);
					try {
						r.readFields(rs);
					} catch (SQLException e) {
						throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED_WITH_REASON, e, e.getMessage());
					}
					return r;
				}

				public float getProgress() {
					return 0;
				}
			};
		}

		/**
		 * Called from hasNext when the rows run out, and by whoever closes the channel.
		 */
		public void close() {
			try {
				rs.close();
				st.close();
				con.close();
			} catch (SQLException e) {
				// the rows were all read; nothing more to do with the connection
			}
		}
	}
}
