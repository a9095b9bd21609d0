/*
 * Copies a query's result from a source database into the output database by streaming rows across
 * connections. run executes the query, derives a DataModel from the result set metadata, the
 * source's database type and the supplied models, and has the DatabaseOutput store it. It then
 * drops the target table when needed and passes the open result set to the output's store
 * operation. Progress is forwarded as a fraction of the fetched row count. The result set,
 * statement and connection are closed or released in a finally block whatever the outcome, and
 * outputDataModel repeats the model step but returns the open result set to its caller.
 */
package com.qualara.ae.dboutput.plan;

import com.qualara.ae.dboutput.DatabaseOutput;
import com.qualara.ae.dboutput.OutputPlan;
import com.qualara.ae.dboutput.ProgressCallback;
import com.qualara.ae.dboutput.util.DataModelUtil;
import com.qualara.ae.dboutput.util.ResultSetUtil;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.ae.helpers.db.SqlProgress;
import com.qualara.datamodel.DataModel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SqlToDifferentDB extends OutputPlan {
    private static Logger log = LogManager.getLogger(SqlToDifferentDB.class);
    /**
     * Only the "db.databasetype" key is read here, besides what ConnectionFactory reads.
     */
    final Map<String, String> source;
    final String sql;
    /**
     * Known data models combined with the query metadata by DataModelUtil.makeDataModel.
     */
    final Collection<DataModel> dataModels;
    final DatabaseOutput output;

    public SqlToDifferentDB(Map<String, String> source, String sql, Collection<DataModel> dataModels, DatabaseOutput output) {
        this.source = source;
        this.sql = sql;
        this.dataModels = dataModels;
        this.output = output;
    }

    /**
     * The result set stays open from the query through the row write, so one execution of sql both
     * supplies the metadata and feeds the rows.
     */
    @Override
    public void run(final ProgressCallback progress) throws SQLException {
        ConnectionFactory factory = ConnectionFactory.getConnectionFactory(source);
        Connection conn = factory.getConnection();
        Statement stat = null;
        ResultSet rs = null;
        DataModel dm = null;
        try {
            ResultSetMetaData meta = null;
            try {
                stat = conn.createStatement();
                rs = stat.executeQuery(sql);

                meta = rs.getMetaData();
                dm = DataModelUtil.makeDataModel(meta, source.get("db.databasetype"), dataModels);
                // A false return becomes a message-less SQLException, logged and rethrown below,
                // so nothing is dropped or written when the model could not be stored.
                if (!output.storeDataModel(dm)) {
                    throw new SQLException();
                }
            } catch (SQLException e) {
                if (log.isEnabled(Level.ERROR)) {
                    log.error("Error while output the data model", e);
                }
                throw e;
            }

            // Runs only after the model is stored and before any row is written.
            output.dropTableIfNeeded();
            // Denominator of the progress fraction; with a count of 0 the float division yields
            // Infinity or NaN rather than throwing.
            final int totalRowCount = ResultSetUtil.getFetchedSize(rs);
            String batchAction = output.getBatchAction();
            output.getStoreOperation().writeToTable(Collections.singleton(dm), rs, batchAction, new SqlProgress() {
                    // Row count at the last progress report, starting at 0.
                    long lc = 0;
                    public void onProgress(long prgs) {
                        // Progress is sent only when the count moved at least 10,000 past the
                        // previously reported count. E.g. 10,000 after 0
                        // reports 10000 / totalRowCount.
                        if (prgs - 10000 >= lc) {
                            progress.onProgress((float) prgs / totalRowCount);
                            lc = prgs;
                        }
                    }
                });
        } finally {
            closeQuietly(rs);
            closeQuietly(stat);
            factory.release(conn);
        }
    }

    /**
     * Same model step as run, but on success the statement is left open, because closing it would
     * also close the returned result set; the caller then owns both, the statement being reachable
     * through rs.getStatement(). On failure only the statement is closed.
     */
    protected ResultSet outputDataModel(Connection conn, String sql) throws SQLException {
        Statement stat = null;
        ResultSet rs = null;
        ResultSetMetaData meta = null;
        boolean stored = false;
        try {
            stat = conn.createStatement();
            rs = stat.executeQuery(sql);

            meta = rs.getMetaData();
            DataModel dm = DataModelUtil.makeDataModel(meta, source.get("db.databasetype"), dataModels);
            if (!output.storeDataModel(dm)) {
                throw new SQLException();
            }
            stored = true;
        } catch (SQLException e) {
            if (log.isEnabled(Level.ERROR)) {
                log.error("Error while output the data model", e);
            }
            throw e;
        } finally {
            if (!stored) {
                closeQuietly(stat);
            }
        }

        return rs;
    }
}
