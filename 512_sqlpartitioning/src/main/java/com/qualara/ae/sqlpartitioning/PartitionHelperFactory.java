/*
 * Loads a JDBC driver, opens a connection from a URL, and wraps that connection in a
 * database-specific PartitionHelper chosen by an exact type string such as "oracle" or "mysql".
 * Failures are logged only at debug level, and the caller gets null for an unknown type or a
 * failed connection.
 */
package com.qualara.ae.sqlpartitioning;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PartitionHelperFactory {
    private static final Logger log = Logger.getLogger(PartitionHelperFactory.class);

    public static PartitionHelper create(String driverClass, String driverUrl, String databaseType) {
        try {
            // A missing driver class is only logged; the connection attempt still runs, since
            // DriverManager may already hold a driver for the URL.
            Class.forName(driverClass);
        } catch (ClassNotFoundException ex) {
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("Cannot load JDBC driver for " + driverClass);
            }
        }

        try {
            Connection conn = DriverManager.getConnection(driverUrl);

            // Matching is exact and case-sensitive, so "Oracle" falls through to the unsupported
            // branch.
            if (databaseType.equals("db2"))
                return new DB2PartitionHelper(conn);
            else if (databaseType.equals("oracle"))
                return new OraclePartitionHelper(conn);
            else if (databaseType.equals("sqlserver"))
                return new SqlServerPartitionHelper(conn);
            else if (databaseType.equals("teradata"))
                return new TeradataPartitionHelper(conn);
            else if (databaseType.equals("netezza"))
                return new NetezzaPartitionHelper(conn);
            else if (databaseType.equals("postgresql"))
                return new PostgresqlPartitionHelper(conn);
            else if (databaseType.equals("sybaseiq"))
                return new SybaseiqPartitionHelper(conn);
            else if (databaseType.equals("mysql"))
                return new MysqlPartitionHelper(conn);
            else {
                if (log.isEnabledFor(Level.DEBUG)) {
                    log.debug("Cannot create PartitionHelper for unsupported database type " + databaseType);
                }
                // For the supported types the connection is handed to the helper; it is closed
                // here because no helper takes it.
                conn.close();
                return null;
            }
        } catch (java.sql.SQLException e) {
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("Error connecting to database: ", e);
            }
            // The caller gets null here as well, so it cannot tell a connection error from an
            // unsupported type.
            return null;
        }
    }
}
