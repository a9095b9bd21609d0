/*
 * Writes the result of a Hive query into a directory as ORC files by wrapping the query in an
 * INSERT OVERWRITE DIRECTORY statement. run gets a connection from the factory built from the
 * source settings, reports progress at 0.1 and 0.2, and releases the connection whether or not the
 * write succeeded. outputToORCFile sends its session options through setGlobalConf on the same
 * Statement before executing the insert, so they are in effect when the insert runs. A failed
 * insert is logged and rethrown, while a failed option is only logged.
 */
package com.qualara.ae.dboutput.plan;

import com.qualara.ae.dboutput.OutputPlan;
import com.qualara.ae.dboutput.ProgressCallback;
import com.qualara.ae.dboutput.util.HiveDescUtil;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.utilities.path.Path;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HiveSqlToORC extends OutputPlan {
    private static Logger log = LogManager.getLogger(HiveSqlToORC.class);
    /**
     * Connection settings handed to ConnectionFactory to pick and open the Hive connection.
     */
    final Map<String, String> source;
    final String sql;
    /**
     * Directory that receives the ORC files; its absolute form is written into the SQL text.
     */
    final Path target;

    public HiveSqlToORC(Map<String, String> source, String sql, Path target) {
        this.source = source;
        this.sql = sql;
        this.target = target;
    }

    /**
     * Progress reaches 0.1 once connected and 0.2 after the insert; an SQLException from the write
     * is logged again here and rethrown unchanged.
     */
    @Override
    public void run(ProgressCallback progress) throws SQLException {
        ConnectionFactory factory = ConnectionFactory.getConnectionFactory(source);
        Connection hiveConn = factory.getConnection();
        progress.onProgress(0.1f);
        try {
            HiveDescUtil.HiveDesc desc = new HiveDescUtil.HiveDesc();
            outputToORCFile(hiveConn, this.sql, desc);
            progress.onProgress(0.2f);
        } catch (SQLException e) {
            if (log.isEnabled(Level.INFO)) {
                log.info("Failed to write data directly. Try move data via file system.", e);
            }
            throw e;
        } finally {
            // The connection goes back to the factory on every path, including when the write
            // failed.
            factory.release(hiveConn);
        }
    }

    /**
     * For a target /out/x and sql "SELECT a FROM t" this executes "INSERT OVERWRITE DIRECTORY
     * '/out/x' STORED AS ORC  SELECT a FROM t", replacing whatever the directory held; the
     * statement is closed quietly on success and failure alike.
     */
    private void outputToORCFile(Connection conn, String sql, HiveDescUtil.HiveDesc desc) throws SQLException {
        if (log.isEnabled(Level.INFO)) {
            log.info("outputToParquetFile :" + target);
        }

        StringBuilder outputSql = new StringBuilder("INSERT OVERWRITE DIRECTORY '");
        outputSql.append(target.asAbsolute().asString());
        outputSql.append("' STORED AS ORC ");
        outputSql.append(" ");
        outputSql.append(sql);

        Statement stat = null;
        try {
            stat = conn.createStatement();
            // Each option is sent as its own SET statement on this statement's session before the
            // insert executes.
            setGlobalConf(stat, "orc.compress", "SNAPPY");
                // 64 * 1024 * 1024 = 67,108,864 bytes, a 64 MiB stripe; the product is computed in
                // int and fits below Integer.MAX_VALUE.
                setGlobalConf(stat, "orc.stripe.size", new Long(64 * 1024 * 1024));
            setGlobalConf(stat,"orc.row.index.stride", new Long(50000));
            // These three settings turn off Hive's merging of small output files for map-only,
            // map-reduce and Spark jobs.
            setGlobalConf(stat, "hive.merge.mapfiles", false);
            setGlobalConf(stat, "hive.merge.mapredfiles", false);
            setGlobalConf(stat, "hive.merge.sparkfiles", false);
            setGlobalConf(stat, "hive.strict.checks.type.safety", false);
            setGlobalConf(stat, "hive.mapred.mode", "nonstrict");
            setGlobalConf(stat, "spark.executor.extraJavaOptions", "-Dfile.encoding=UTF-8");
            if (log.isEnabled(Level.INFO)) {
                log.info("Execute Hive sql -- STORED AS ORC: " + outputSql.toString());
            }
            stat.execute(outputSql.toString());
        }  catch (SQLException ex) {
            if (log.isEnabled(Level.INFO)) {
                log.info("Failed to write data directly. Try move data via file system.", ex);
            }
            throw ex;
        } finally {
            closeQuietly(stat);
        }
    }


    /**
     * Builds the text with value.toString(), so ("orc.compress", "SNAPPY") gives "SET
     * orc.compress=SNAPPY" and false gives "SET hive.merge.mapfiles=false"; a null value throws
     * NullPointerException, which is not caught here.
     */
    protected void setGlobalConf(Statement stat, String conf, Object value) {
        try {
            String sql = String.format("SET %s=%s", conf, value.toString());
            if (log.isEnabled(Level.INFO)) {
                log.info("Execute Hive sql: " + sql);
            }
            stat.execute(sql);
        } catch (SQLException e) {
            // A failed setting is only logged; execution goes on
            if (log.isEnabled(Level.WARN)) {
                log.warn("Failed to set " + conf, e);
            }
        }
    }
}
