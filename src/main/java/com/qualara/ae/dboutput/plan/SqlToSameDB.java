/*
 * Writes a query's result to a table by handing the SQL text itself to the output's store
 * operation, so no rows pass through this class. run derives and stores the DataModel, drops the
 * table when needed, then calls writeToTable with the model and sql, reporting 0.1, 0.2 and 1.0
 * along the way. outputDataModel prefers the prepared statement's metadata, which needs no
 * execution, and runs the query only when that metadata is unavailable. The connection is released
 * in a finally block whether or not a step fails.
 */
package com.qualara.ae.dboutput.plan;

import com.qualara.ae.dboutput.DatabaseOutput;
import com.qualara.ae.dboutput.OutputPlan;
import com.qualara.ae.dboutput.ProgressCallback;
import com.qualara.ae.dboutput.util.DataModelUtil;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.datamodel.DataModel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SqlToSameDB extends OutputPlan {
    private static Logger log = LogManager.getLogger(SqlToSameDB.class);
    final Map<String, String> source;
    final String sql;
    final Collection<DataModel> dataModels;
    final DatabaseOutput output;

    public SqlToSameDB(Map<String, String> source, String sql, Collection<DataModel> dataModels, DatabaseOutput output) {
        this.source = source;
        this.sql = sql;
        this.dataModels = dataModels;
        this.output = output;
    }

    /**
     * Exceptions propagate unchanged; the order matters because the table is dropped only after
     * the model was stored, and written only after the drop.
     */
    @Override
    public void run(ProgressCallback progress) throws SQLException {
        ConnectionFactory factory = ConnectionFactory.getConnectionFactory(source);
        Connection conn = factory.getConnection();
        try {
            DataModel dm = outputDataModel(conn, sql);
            progress.onProgress(0.1f);
            output.dropTableIfNeeded();
            progress.onProgress(0.2f);
            output.getStoreOperation().writeToTable(Collections.singleton(dm), sql);
            progress.onProgress(1.0f);
        } finally {
            factory.release(conn);
        }
    }

    /**
     * A refused model becomes a message-less SQLException that is logged and rethrown; the result
     * set and prepared statement are closed in finally either way.
     */
    protected DataModel outputDataModel(Connection conn, String sql) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        ResultSetMetaData meta = null;
        try {
            // Only an SQLException or null metadata from getMetaData triggers executing the query;
            // otherwise rs stays null and the query is never run here.
            try {
                ps = conn.prepareStatement(sql);
                // Try to get the metadata without executing the query.
                try {
                    meta = ps.getMetaData();
                } catch (SQLException e) {
                    // Will execute the query and get metadata.
                }
                // JDBC allows PreparedStatement.getMetaData to return null when the driver cannot
                // describe the result without executing it.
                if (meta == null) {
                    rs = ps.executeQuery();
                    meta = rs.getMetaData();
                }
                // The model is built from whichever metadata was obtained, from the prepared
                // statement or from the executed result set.
                DataModel dm = DataModelUtil.makeDataModel(meta, source.get("db.databasetype"), dataModels);
                if (!output.storeDataModel(dm)) {
                    throw new SQLException();
                }
                return dm;
            } catch (SQLException e) {
                if (log.isEnabled(Level.ERROR)) {
                    log.error("Error while output the data model", e);
                }
                throw e;
            }
        } finally {
            closeQuietly(rs);
            closeQuietly(ps);
        }
    }
}
