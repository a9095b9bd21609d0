/*
 * Turns a SQL pushback (a query plus the database connection properties it runs against) into a
 * stream component that reads the query's result, after optionally checking the query against the
 * database. The pushback handed over by the preceding generator is stored in pPushBack by
 * generateSqlPushBack, which validate, generate and getSqlPushBack all go through; sqlPushBack,
 * where set, takes precedence over pPushBack in generateReadComponent and getInputDataModel.
 * validateSql does nothing unless sqlPushBack and its query are set, and turns any database
 * failure into a PushBackGenerationException. generateReadComponent first tries, for database
 * types that support parallel read, to export the result to files or a temporary table and return
 * a matching file or HCatalog reader, and otherwise falls back to a generic database component
 * that runs the SQL itself.
 */
package com.qualara.ae.transform.sql;

import com.qualara.ae.dboutput.DbToFileOutput;
import com.qualara.ae.dboutput.ProgressCallback;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.NamedFileSystemProvider;
import com.qualara.ae.hadoopcommon.ConfigLocator;
import com.qualara.ae.hcatalogcommon.HCatalogProperty;
import com.qualara.ae.hcatalogmetastore.ConfigurationLoader;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.ae.helpers.db.DBStoreUtils;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.security.User;
import com.qualara.ae.security.UserScope;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.transform.sql.reader.SqlLocInfo;
import com.qualara.ae.transform.sql.utils.PbNotificationHandler;
import com.qualara.ae.transform.sql.utils.SqlUtils;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;
import com.qualara.pushback.FallbackPushGenerator;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.pushback.PushBackGeneratorBuilder;
import com.qualara.pushback.code.PushBack;
import com.qualara.pushback.exceptions.PushBackGenerationException;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class SqlPushBackGenerator implements FallbackPushGenerator, PushBackGenerator, PushBackGeneratorBuilder {
    protected final static Logger log = LogManager.getLogger(SqlPushBackGenerator.class);
    /**
     * Counter shared by every instance and thread that makes up the numeric suffix of temporary
     * table names; seeding it with the clock at class load keeps suffixes from repeating the
     * values a previous JVM started from.
     */
    private static AtomicLong atomicLong = new AtomicLong(System.currentTimeMillis());

    /**
     * Pushback taken over from the previous generator.
     */
    protected SqlPushBack pPushBack;

    /**
     * Pushback validated against the database.
     */
    protected SqlPushBack sqlPushBack;

    protected String name;

    /**
     * Set only through setOutDataModel and returned by getOutDataModel; it stays null until a
     * caller sets it, and outDataModel(DataModel) does not touch it.
     */
    protected DataModel outDataModel;

    public SqlPushBackGenerator(String name) {
        this.name = name;
    }

    /**
     * Only pPushBack is assigned here, never sqlPushBack. An explicit pushback wins; otherwise the
     * previous generator's getSqlPushBack result is taken; with both arguments null, pPushBack is
     * reset to null.
     */
    protected SqlPushBack generateSqlPushBack(SqlPushBackGenerator previous, SqlPushBack pPushBack) {
        if (pPushBack == null && previous != null)
            pPushBack = (SqlPushBack)previous.getSqlPushBack();
        this.pPushBack = pPushBack;
        return this.pPushBack;
    }

    /**
     * Runs only while sqlPushBack is unset; previous must be a SqlPushBackGenerator or null or the
     * cast throws. The boolean from validateSql is discarded, so a failed check shows up only as
     * the PushBackGenerationException it throws.
     */
    @Override
    public SqlPushBackGenerator validate(PushBackGenerator previous) {
        if (sqlPushBack == null) {
            generateSqlPushBack((SqlPushBackGenerator)previous, null);
            validateSql();
        }
        return this;
    }

    /**
     * Returns true when the query is accepted, false when it is skipped or gives no usable answer.
     * The connection is obtained from a factory built from the pushback's database properties and
     * is handed back to that factory in the finally block on every path, including the early Hive
     * return.
     */
    protected boolean validateSql () {
        boolean bValidated = false;
        if(sqlPushBack != null && sqlPushBack.getQuery() != null) {
            ConnectionFactory factory = null;
            Connection conn = null;
            PreparedStatement prePareStat = null;
            try {
                String sql = sqlPushBack.getQuery().asSql();
                factory = ConnectionFactory.getConnectionFactory(sqlPushBack.getDatabaseInfo().getProperties());
                conn = factory.getConnection();

                // validate query with EXPLAIN
                String dbType = SqlUtils.getDBType(sqlPushBack);
                // Hive queries are checked by EXPLAIN only when config key hive.sql.check is
                // "true" in any case; with the default "false", Hive falls through to the
                // prepared-statement check below.
                if (dbType.equalsIgnoreCase("hive") && Config.getString("hive.sql.check", "false").equalsIgnoreCase("true")) {
                    Statement explainStat = conn.createStatement();
                    try {
                        // The result set of EXPLAIN is closed at once; only the absence of an
                        // exception matters here.
                        explainStat.executeQuery("EXPLAIN " + sql).close();
                    } finally {
                        explainStat.close();
                    }
                    bValidated = true;
                    // Returning from inside the try still runs the finally block, so the
                    // connection is released; prePareStat is still null at this point, so nothing
                    // else needs closing.
                    return bValidated;
                }

                // validate query by "Prepare Statement"
                prePareStat = conn.prepareStatement(sql);

                // Null here means the driver could not give metadata for an empty or Hive database
                // type; other types rethrow, which the catch below wraps.
                ResultSetMetaData metaData = getResultSetMetaData(prePareStat, dbType);
                if(metaData == null) {
                    // For these two types the prepared query is actually executed, and execute()
                    // returns true only when the first result is a result set; any other type
                    // without metadata stays unvalidated (false).
                    if(dbType.equalsIgnoreCase("netezza") || dbType.equalsIgnoreCase("sybaseiq")) {
                        bValidated = prePareStat.execute();;
                    }
                } else {
                    // A query whose metadata reports zero columns counts as not validated.
                    bValidated = (metaData.getColumnCount() > 0);
                }
            } catch (SQLException e) {
                // Both branches wrap the failure message into the same localized validation error,
                // so callers see a single exception type whatever the cause.
                throw new PushBackGenerationException(new LocMsg(SqlMessages.ANALYTIC_VALIDATION_SQL_FAILED, new Object[]{e.getMessage()}));
            } catch (Throwable t) {
                // Catches everything else, including runtime errors such as an unset database type
                // reaching equalsIgnoreCase.
                throw new PushBackGenerationException(new LocMsg(SqlMessages.ANALYTIC_VALIDATION_SQL_FAILED, new Object[]{t.getMessage()}));
            } finally {
                if (prePareStat != null) {
                    try {
                        prePareStat.close();
                    } catch (SQLException e) {}
                }
                // Release is skipped when the factory or the connection was never obtained.
                if (conn != null && factory != null) {
                    factory.release(conn);
                }
            }
        }
        return bValidated;
    }

    // Hive and unknown database types may work without meta data.
    private ResultSetMetaData getResultSetMetaData(PreparedStatement preparedStatement, String dbType) throws Exception {
        // Metadata failures are rethrown only for a named, non-Hive type, so an empty type or
        // "hive" yields null instead of an exception.
        ResultSetMetaData result = null;
        try {
            result = preparedStatement.getMetaData();
        } catch (Exception e) {
            if (!StringUtils.isEmpty(dbType) && !dbType.equalsIgnoreCase("hive")) {
                throw e;
            }
        }
        return result;
    }

    /**
     * The given pushback becomes pPushBack only while sqlPushBack is unset, yet the method returns
     * sqlPushBack, so the result can be null even when previous was not.
     */
    @Override
    public PushBack generate(PushBack previous) {
        if (sqlPushBack == null) {
            generateSqlPushBack(null, (SqlPushBack)previous);
        }
        return sqlPushBack;
    }

    public String getName() {
        return this.name;
    }

    public String getEnvironmentName() {
        return "sql";
    }

    /**
     * Exposed to the next generator through generateSqlPushBack; when sqlPushBack is unset this
     * call also clears pPushBack, as both arguments are null.
     */
    public SqlPushBack getSqlPushBack() {
        if (sqlPushBack == null)
            generateSqlPushBack(null, null);

        return sqlPushBack;
    }

    /**
     * Builds the reader for the pushed-back query: a file reader over exported files (Hive,
     * Impala, Big SQL), an HCatalog reader over a temporary table (other parallel-read types), or
     * the generic database component when parallel read is unsupported or an export fails.
     */
    public StreamComponent generateReadComponent(final String execId, final Path contextPath) {
        // Prefers the validated pushback and falls back to the one taken from the previous
        // generator.
        SqlPushBack pb = sqlPushBack == null?pPushBack:sqlPushBack;
        // Returns null when there is nothing to read or when the connection properties have fewer
        // than three entries, e.g. two properties give no component.
        if(pb == null || pb.getQuery() == null || pb.getDatabaseInfo() == null || pb.getDatabaseInfo().getProperties() ==null || pb.getDatabaseInfo().getProperties().size()<3)
            return null;
        
        final String sTempResult = pb.getQuery().asSql();
        if (log.isEnabled(Level.INFO)) {
            log.info("SQL validated=" + (sqlPushBack!=null) + ", SQL=" + sTempResult);
        }
        
        final String dbType = SqlUtils.getDBType(pb);
        // Decides whether any export path is attempted; unsupported types go straight to the
        // database component at the end of the method.
        final boolean bSupportParallelRead = DatabaseHelpers.supportsParallelRead(dbType);
        
        // parallel read for supported DB types
        if (bSupportParallelRead) {
            // temp folder to save the export files
            Path tempFolder = OrchestratorUtils.makeFullTempLocation(contextPath, execId);
            
            NamedFileSystemProvider nfsp = (NamedFileSystemProvider) ServiceRegistrar.get()
                    .getService(NamedFileSystemProvider.class);
            // The temporary folder is created on the "mapreduce" file system as the current user,
            // and it is created even when the export below later fails and the database component
            // is used.
            FileSystemProvider fs = nfsp.byName("mapreduce").getInstance((User) UserScope.get().getValue());
            fs.createFolder(tempFolder, true);
            // A random UUID per call keeps exports from different calls in the same temp folder
            // apart.
            final Path target = tempFolder.appendPart("exportfiles-"+UUID.randomUUID());
            
            if (DBStoreUtils.DBTYPE.HIVE.getValue().equals(dbType)) {
                // for HiveQL query
                DbToFileOutput orcOutput = new DbToFileOutput(target);
                try {
                    // Runs the query and writes its result under target before any component is
                    // built; the progress callback ignores updates.
                    orcOutput.from(pb.getDatabaseInfo().getProperties(), sTempResult)
                        .run(new ProgressCallback() {
                            @Override
                            public void onProgress(float arg0) {
                            }
                        });
                    // Only SQLException from the export is caught, so other failures propagate out
                    // of this method instead of reaching the fallback.
                    return new StreamComponent() {
                        {
                            id = "sqlpusback";
                            moduleId = "orcread";
                            componentId = "orcread";
                            // The instance initializer runs createParameters while the component
                            // is constructed, so dataLocation and dataModel are fixed at creation
                            // time.
                            parameters = createParameters();
                        }

                        private Parameters createParameters() {
                            List<Parameter> params = new ArrayList<Parameter>();

                            params.add(Parameter.makeStringParam("dataLocation", target.asAbsolute().asString()));
                            params.add(Parameter.makeStringParam("dataModel", getInputDataModel().toXmlString()));
                            Parameters parameters = new Parameters(params);
                            return parameters;
                        }
                    };
                } catch (SQLException e1) {
                    if (log.isEnabled(Level.WARN))
                        log.warn("Failed to output Hive data to Orc.", e1);
                }
                // fall back to the database read component when the export failed
            } else if (DBStoreUtils.DBTYPE.IMPALA.getValue().equals(dbType)) {
                // for Impala query
                try {
                    // if query has "ORDER BY", when save output in Parquet, records order is not guaranteed
                    if (sTempResult.contains("ORDER BY")) {
                        // The check is case-sensitive and looks for the exact text "ORDER BY";
                        // throwing lands in the catch below, which logs and leads to the database
                        // component so row order is kept.
                        throw new SQLException("Parquet data are not sorted.");
                    } else {
                        // Same export as the Hive branch, but its result is read with the parquet
                        // reader.
                        DbToFileOutput parquetOutput = new DbToFileOutput(target);
                        parquetOutput.from(pb.getDatabaseInfo().getProperties(), sTempResult)
                            .run(new ProgressCallback() {
                                @Override
                                public void onProgress(float arg0) {
                                }
                            });
                        return new StreamComponent() {
                            {
                                id = "sqlpusback";
                                moduleId = "parquetread";
                                componentId = "parquetread";
                                parameters = createParameters();
                            }

                            private Parameters createParameters() {
                                List<Parameter> params = new ArrayList<Parameter>();

                                params.add(Parameter.makeStringParam("dataLocation", target.asAbsolute().asString()));
                                params.add(Parameter.makeStringParam("dataModel", getInputDataModel().toXmlString()));
                                Parameters parameters = new Parameters(params);
                                return parameters;
                            }
                        };
                    }
                } catch (SQLException e1) {
                    if (log.isEnabled(Level.WARN))
                        log.warn("Failed to output Impala to Parquet.", e1);
                }
                // fall back to the database read component when the export failed
            } else if ((DBStoreUtils.DBTYPE.BIGSQL.getValue().equals(dbType)) || (DBStoreUtils.DBTYPE.BIGSQL_KNOX.getValue().equals(dbType))) {
                // for Big SQL query
                final String sTempTableName = temporaryTableName();
                // This export is given a temporary table name, and that table is recorded after a
                // successful export so it can be dropped for this execution later.
                DbToFileOutput orcOutput = new DbToFileOutput(target, sTempTableName);
                try {
                    orcOutput.from(pb.getDatabaseInfo().getProperties(), sTempResult)
                        .run(new ProgressCallback() {
                            @Override
                            public void onProgress(float arg0) {
                            }
                        });

                    if (log.isEnabled(Level.INFO)) {
                         log.info("Record a temporary table to delete later, execID: " + execId + ", table: " + sTempTableName);
                    }
                    PbNotificationHandler.TemporaryTable tempTableInfo = new PbNotificationHandler.TemporaryTable(execId, sTempTableName);
                    Map<String, String> parameterValues = pb.getDatabaseInfo().getProperties();
                    // Records execId and table name together with the connection properties needed
                    // to reach the table.
                    PbNotificationHandler.logTemporaryTable(tempTableInfo, parameterValues);

                    return new StreamComponent() {
                        {
                            id = "sqlpusback";
                            moduleId = "orcread";
                            componentId = "orcread";
                            parameters = createParameters();
                        }

                        private Parameters createParameters() {
                            List<Parameter> params = new ArrayList<Parameter>();

                            params.add(Parameter.makeStringParam("dataLocation", target.asAbsolute().asString()));
                            params.add(Parameter.makeStringParam("dataModel", getInputDataModel().toXmlString()));
                            Parameters parameters = new Parameters(params);
                            return parameters;
                        }
                    };
                } catch (SQLException e1) {
                    if (log.isEnabled(Level.WARN))
                        log.warn("Failed to output BigSQL data to Orc.", e1);
                }
                // fall back to the database read component when the export failed
            } else {
                // other DB types: write into a temporary table
                if (log.isEnabled(Level.ERROR)) {
                    // Reached by any parallel-read type other than Hive, Impala, Big SQL and Big
                    // SQL Knox.
                    log.error("AS process BigSQL entered a wrong path.");
                }
                // Stays true only if creating the table succeeds; it decides between the HCatalog
                // reader and the database component.
                boolean bWriteTempTableSuccessfully = true;

                Map<String, String> parameterValues = pb.getDatabaseInfo().getProperties();
                final String userName = parameterValues.get("db.username");
                final String databaseName = parameterValues.get("db.databasename");
                final String sTempTableName = temporaryTableName();

                // The table name is double-quoted and the query is appended unchanged, e.g.
                // AS_TEMP_42_1000 with SELECT a FROM t gives CREATE HADOOP TABLE "AS_TEMP_42_1000"
                // AS SELECT a FROM t.
                String sSQL = "CREATE HADOOP TABLE \"" + sTempTableName + "\" AS " + sTempResult;
                Connection connection = null;
                Statement statement = null;
                ConnectionFactory connectionFactory = ConnectionFactory.getConnectionFactory(pb.getDatabaseInfo().getProperties());
                try {
                    connection = connectionFactory.getConnection();
                    statement = connection.createStatement();
                    if (log.isEnabled(Level.INFO)) {
                        log.info("Create temporary table via SQL: " + sSQL);
                    }

                    // Any failure from getting the connection onward is caught below, logged, and
                    // clears the success flag without being rethrown.
                    statement.execute(sSQL);

                    if (DBStoreUtils.DBTYPE.HIVE.getValue().equals(dbType)) {
                        if (log.isEnabled(Level.INFO)) {
                             log.info("Temporary table " + databaseName + ":" + sTempTableName + " is created by execution " + execId);
                        }
                    } else {
                        if (log.isEnabled(Level.INFO)) {
                             log.info("Temporary table " + userName + ":" + sTempTableName + " is created by execution " + execId);
                        }
                    }
                } catch (LocException le) {
                    if (log.isEnabled(Level.ERROR)) {
                        log.error("Cannot write data into temporary table: " + le.getMessage());
                    }
                    bWriteTempTableSuccessfully = false;
                } catch (Exception e) {
                    if (log.isEnabled(Level.ERROR)) {
                        log.error("Cannot write the data into temporary table: " + e.getMessage());
                    }
                    bWriteTempTableSuccessfully = false;
                } finally {
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (SQLException e) {
                            if (log.isEnabled(Level.DEBUG)) {
                                log.debug("Error on close the statement");
                            }
                        }
                    }
                    // Runs whether or not the table was created; connection is null here if
                    // getConnection failed.
                    connectionFactory.release(connection);
                }

                // A failed table creation skips this block and leads to the database component.
                if (bWriteTempTableSuccessfully) {
                    if (log.isEnabled(Level.INFO)) {
                        log.info("Record temporary table to delete later, execID: " + execId + ", table: " + sTempTableName);
                    }
                    PbNotificationHandler.TemporaryTable tempTableInfo = new PbNotificationHandler.TemporaryTable(execId, sTempTableName);
                    PbNotificationHandler.logTemporaryTable(tempTableInfo, parameterValues);
                 
                    return new StreamComponent() {
                        {
                            id = "sqlpusback";
                            moduleId = "hcatalogread";
                            componentId = "hcatalogread";
                            // Like the other components, its parameters are computed at
                            // construction, which includes loading the Hive and Hadoop
                            // configurations.
                            parameters = createParameters();
                        }

                        private Parameters createParameters() {
                            List<Parameter> params = new ArrayList<Parameter>();

                            // Add database name
                            if (DBStoreUtils.DBTYPE.HIVE.getValue().equals(dbType)) {
                                // Database and table names are passed in lower case; outside Hive
                                // the user name serves as the database name.
                                params.add(Parameter.makeStringParam("com.ibm.spss.ae.hcatalog.database", databaseName.toLowerCase()));
                            } else {
                                params.add(Parameter.makeStringParam("com.ibm.spss.ae.hcatalog.database", userName.toLowerCase()));
                            }

                            // Add table name
                            params.add(Parameter.makeStringParam("com.ibm.spss.ae.hcatalog.tablename", sTempTableName.toLowerCase()));

                            // get uris, saslEnabled, principal from the Hive configuration
                            Map<String, String> configuration = ConfigurationLoader.load(ConfigLocator.Component.HIVE);
                            // URIs, SASL flag and Kerberos principal are copied from the Hive
                            // configuration under their HCatalog property names; absent keys yield
                            // null values.
                            String uris = configuration.get(HCatalogProperty.URIS.getPropertyName());
                            params.add(Parameter.makeStringParam(HCatalogProperty.URIS.getPropertyName(), uris));

                            String sasl = configuration.get(HCatalogProperty.SASL_ENABLED.getPropertyName());
                            params.add(Parameter.makeStringParam(HCatalogProperty.SASL_ENABLED.getPropertyName(), sasl));

                            String princ = configuration.get(HCatalogProperty.KERBEROS_PRINCIPAL.getPropertyName());
                            params.add(Parameter.makeStringParam(HCatalogProperty.KERBEROS_PRINCIPAL.getPropertyName(), princ));

                            // get hadoop.proxyuser.hive.hosts, hadoop.proxyuser.hive.groups from the Hadoop configuration
                            Map<String, String> configuration_hadoop = ConfigurationLoader.load(ConfigLocator.Component.HADOOP);
                            // Proxy-user hosts and groups for hive are copied from the Hadoop
                            // configuration under the same keys.
                            String hivehosts = configuration_hadoop.get("hadoop.proxyuser.hive.hosts");
                            params.add(Parameter.makeStringParam("hadoop.proxyuser.hive.hosts", hivehosts));
                            String hivegroups = configuration_hadoop.get("hadoop.proxyuser.hive.groups");
                            params.add(Parameter.makeStringParam("hadoop.proxyuser.hive.groups", hivegroups));

                            Parameters parameters = new Parameters(params);
                            return parameters;
                        }
                    };
                }
            }
        }

        // Fallback component used when parallel read is unsupported or the chosen export failed;
        // the database runs the SQL itself.
        return new StreamComponent() {
            {
                id = "sqlpusback";
                moduleId = "dbcomponent";
                componentId = "dbcomponent";
                parameters = createParameters();
            }

            private Parameters createParameters() {
                // A new factory is built from the pushback's properties only to read the driver
                // class name and JDBC URL.
                ConnectionFactory factory = ConnectionFactory.getConnectionFactory(pb.getDatabaseInfo().getProperties());

                String driverClass = factory.getConnectionProperties().getDriverClassName();
                String driverUrl = factory.getConnectionProperties().getUrl();

                List<Parameter> params = new ArrayList<Parameter>();
                params.add(Parameter.makeStringParam("driver", driverClass));

                //Place token into the connection string.
                String strToken = pb.getDatabaseInfo().getProperty("db.kerberos.token");
                if (strToken != null) {
                    // The token is appended to the URL as ";db.kerberos.token=<token>", e.g. URL u
                    // with token t becomes u;db.kerberos.token=t.
                    StringBuffer tempUrl = new StringBuffer(driverUrl);
                    tempUrl.append(";db.kerberos.token=" + strToken);
                    params.add(Parameter.makeStringParam("connection", tempUrl.toString()));
                } else {
                    params.add(Parameter.makeStringParam("connection", driverUrl));
                }

                String strParam = pb.getDatabaseInfo().getProperty("startRecord");
                int startRecord = parseInt(strParam);
                // The value -1 means the property was missing or not a number, and then the
                // parameter is left out; an explicit "-1" is left out as well.
                if (startRecord != -1) {
                    params.add(Parameter.makeIntParam("startRecord", startRecord));
                }

                strParam = pb.getDatabaseInfo().getProperty("maxRecordsCount");
                int maxRecordsCount = parseInt(strParam);
                if (maxRecordsCount != -1) {
                    params.add(Parameter.makeIntParam("maxRecordsCount", maxRecordsCount));
                }

                // The SQL that was logged above is passed unchanged for the component to execute.
                params.add(Parameter.makeStringParam("sqlStatement", sTempResult));

                Parameters parameters = new Parameters(params);
                return parameters;
            }
        };
    }

    /**
     * Names look like AS_TEMP_<hash>_<n>: the absolute hash code of config key
     * ae.cluster.member.name (default DefaultClusterMember) separates cluster members, and n comes
     * from the shared counter.
     */
    private static String temporaryTableName() {
        StringBuilder sb = new StringBuilder();
        String memberName = Config.getString("ae.cluster.member.name", "DefaultClusterMember");
        // getAndIncrement returns the current value and advances it, so a counter at 1000 gives
        // suffix 1000 now and 1001 on the next call.
        sb.append("AS_TEMP_").append(Math.abs(memberName.hashCode())).append('_').append(atomicLong.getAndIncrement());
        return sb.toString();
    }

    /**
     * Trims before parsing, e.g. " 25 " gives 25; null, empty or non-numeric text such as "abc"
     * gives -1.
     */
    private int parseInt(String strParam) {
        try {
            return Integer.parseInt(strParam.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns the first model in the pushback's collection by iteration order, or null when there
     * is no pushback or the collection is null or empty.
     */
    public DataModel getInputDataModel() {
        SqlPushBack pb = sqlPushBack == null?pPushBack:sqlPushBack;
        if(pb != null) {
            Collection<DataModel> dataModels = pb.getDataModel();
            if (dataModels != null  && dataModels.size() > 0)
                return dataModels.iterator().next();
        }
        return null;
    }

    /**
     * Reads only pPushBack, not sqlPushBack; returns a single location built from its connection
     * properties, with the query added as attribute db.fallback.sql when non-empty, or null when
     * the pushback or its properties are missing.
     */
    public Collection<LocInfo> getInputLocations() {
        if(pPushBack != null && pPushBack.getDatabaseInfo() != null && pPushBack.getDatabaseInfo().getProperties() != null) {
            LocInfo locInfo = new SqlLocInfo(pPushBack.getDatabaseInfo().getProperties());
            if (pPushBack != null && pPushBack.getQuery() != null) {
                String sql = pPushBack.getQuery().asSql();
                if (sql != null && !sql.isEmpty()) {
                    locInfo.addAttribute("db.fallback.sql", pPushBack.getQuery().asSql());
                }
            }

            return Collections.singleton(locInfo);
        }
        return null;
    }

    /**
     * Returns true at the first list entry whose DatabaseInfo is not equal to that of pbt, e.g.
     * [A, B] against A gives true; an empty list or one holding only A gives false.
     */
    public boolean isNotConsanguinity(SqlPushBack pbt, List<DatabaseInfo> dbTypeList) {
        for (Iterator iterator = dbTypeList.iterator(); iterator.hasNext();) {
            DatabaseInfo item = (DatabaseInfo) iterator.next();
            if (! pbt.getDatabaseInfo().equals(item))
                return true;
        }
        return false;
    }

    /**
     * Returns null for any argument.
     */
    public PushBackGenerator assimilate(PushBackGenerator other) {
        return null;
    }

    /** The data model of this step's output for input of the data model given: the input's, unless the step adds or sets fields. */
    public DataModel outDataModel(DataModel in) {
        return in;
    }

    /**
     * Stores the model returned by getOutDataModel; independent of outDataModel(DataModel), which
     * just returns its argument.
     */
    public void setOutDataModel(DataModel dataModel){
        outDataModel = dataModel;
    }

    @Override
    public DataModel getOutDataModel() {
        return outDataModel;
    }

}
