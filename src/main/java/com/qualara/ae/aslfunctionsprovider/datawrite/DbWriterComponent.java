/*
 * Inserts each record that flows through a pipeline into a database table and passes the same
 * record on unchanged. execute only copies the dataDestination map into string settings and reads
 * the batch size. Checking or creating the table, opening the connection and preparing the insert
 * all wait until getRecordIterator is called. The returned iterator owns that connection: next
 * binds and queues a row and flushes every batch rows. When hasNext finds the input exhausted, it
 * flushes the remainder, commits if auto-commit is off and releases the connection. Rows reach the
 * database only as the consumer drains the iterator.
 */
package com.qualara.ae.aslfunctionsprovider.datawrite;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.ae.helpers.db.DBStoreOperation;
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The "dbwriter" component: inserts its input into the table of "dataDestination" (the data
 * source's db.* settings), made from the data model when it does not exist, in batches of
 * db.batchsize rows. The records pass on unchanged as they are written.
 */
public class DbWriterComponent implements AnalyticComponent {

    public static final String ID = "dbwriter";

    private final ComponentDescriptor descriptor;

    public DbWriterComponent(ComponentDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public ComponentDescriptor getDescriptor() {
        return descriptor;
    }

    public RecordChannel execute(final RecordChannel input, Parameters params, ExecutionContext ctx) {
        Parameter dest = params.get("dataDestination");
        if (input == null || dest == null) {
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, "No data or no dataDestination");
        }
        final Map<String, String> target = new HashMap<String, String>();
        // The destination's raw value must be a Map. Its values are turned into strings with
        // toString, and null values stay null.
        for (Map.Entry<?, ?> e : ((Map<?, ?>) dest.getValue().getRawValue()).entrySet()) {
            target.put((String) e.getKey(), e.getValue() == null ? null : e.getValue().toString());
        }
        // db.batchsize must parse as an int, and when it is absent the batch size is 1000.
        final int batch = Integer.parseInt(target.getOrDefault("db.batchsize", "1000"));
        return new RecordChannel() {
            public String getName() {
                return target.get("db.tablename");
            }

            public DataModel getDataModel() {
                return input.getDataModel();
            }

            public RecordIterator<Record> getRecordIterator() {
                final RecordIterator<? extends Record> in = input.getRecordIterator();
                DBStoreOperation op = new DBStoreOperation(target);
                // The table is built from the input's data model only when it is missing. An
                // existing table is used as it is, whatever its columns.
                if (!op.isExistTable()) {
                    op.createTable(Collections.singleton(input.getDataModel()));
                }
                final ConnectionFactory factory = ConnectionFactory.getConnectionFactory(target);
                final Connection con = factory.getConnection();
                final PreparedStatement ps;
                try {
                    // The insert has one placeholder per field of the input data model, and fields
                    // are bound in that order.
                    ps = con.prepareStatement(op.insertStatement(input.getDataModel().getFields().getNumberOfFields()));
                } catch (SQLException e) {
                    // If preparing the insert fails, the connection is released before the error
                    // propagates, so it is not held.
                    factory.release(con);
                    throw new RuntimeException(e);
                }
                return new RecordIterator<Record>() {
                    private long rows;
                    // Makes sure the final flush, close and release run at most once, whether the
                    // input ends normally or a row fails.
                    private boolean open = true;

                    public boolean hasNext() {
                        boolean more = in.hasNext();
                        if (!more && open) {
                            open = false;
                            try {
                                ps.executeBatch();
                                ps.close();
                                if (!con.getAutoCommit()) {
                                    con.commit();
                                }
                            } catch (SQLException e) {
                                throw new RuntimeException(e);
                            } finally {
                                // The connection is released in finally, so it is returned even
                                // when the last batch or the commit throws.
                                factory.release(con);
                            }
                        }
                        return more;
                    }

                    public Record next() {
                        Record r = in.next();
                        try {
                            for (int i = 0; i < r.getNumFields(); i++) {
                                // JDBC parameter indexes start at 1, so field i goes to
                                // placeholder i + 1.
                                ps.setObject(i + 1, r.getField(i).getUnderlyingValue());
                            }
                            ps.addBatch();
                            // With the default batch of 1000 and 2500 rows, batches run at rows
                            // 1000 and 2000, and the last 500 rows are sent by hasNext once the
                            // input is empty.
                            if (++rows % batch == 0) {
                                ps.executeBatch();
                            }
                        } catch (SQLException e) {
                            // After a failed row the statement is closed and the connection
                            // released once, and open becomes false, so a later hasNext does not
                            // try the final flush.
                            if (open) {
                                open = false;
                                try {
                                    ps.close();
                                } catch (SQLException ignored) {
                                    // the original failure is rethrown below
                                } finally {
                                    factory.release(con);
                                }
                            }
                            throw new RuntimeException(e);
                        }
                        return r;
                    }
                };
            }
        };
    }
}
