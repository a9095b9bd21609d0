/*
 * Runs a chain of SQL pushback generators and delivers their result to a destination. execute
 * first lets generateCode fold the generators into a SqlProgram and records the generated SQL in
 * the run history. It then runs the "write" insert statement in one of three ways: streaming its
 * query's rows into another database table, executing it into a temporary table that is later read
 * in parallel through an hcatalog read provider, or streaming rows through DataStore into a single
 * file. The fields program, dataStore, progress and dataModel are filled during execute and read
 * afterwards by the returned PushBackResult, whose getLocations, getDataModel and close act on
 * that shared state. init must run before execute, because context is used for the history, the
 * destination store and the reader's user.
 */
package com.qualara.ae.transform.sql;

import com.qualara.ae.helpers.DateTimeHelper;
import com.qualara.ae.helpers.db.DBStoreOperation;
import com.qualara.ae.helpers.db.SqlProgress;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.orchestrator.reader.DataReadProvider;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.orchestrator.reader.ReadData;
import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.Transaction;
import com.qualara.ae.persistence.TxScope;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sql.api.SqlInsert;
import com.qualara.ae.sql.api.SqlQuery;
import com.qualara.ae.sql.api.SqlStatement;
import com.qualara.ae.sql.utils.SqlQuirks;
import com.qualara.ae.sql.utils.SqlUtils;
import com.qualara.ae.transform.sql.impl.SqlReadPushBack;
import com.qualara.ae.transform.sql.readwrite.DataStore;
import com.qualara.ae.transform.sql.util.fn.FNAdjustarFactory;
import com.qualara.ae.transform.sql.utils.tz.TZAdjustar;
import com.qualara.ae.transform.sql.utils.tz.TZAdjustarFactory;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datamodel.BaseFieldContent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.DecimalSymbol;
import com.qualara.datamodel.DecoratedFormat;
import com.qualara.datamodel.DecoratedFormatType;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.FieldFormat;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.FormatAlignmentType;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.NumberGroupingSymbol;
import com.qualara.datamodel.Role;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.DateVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.datarecord.TimeVal;
import com.qualara.datarecord.TimestampVal;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.pushback.PushBackProgress;
import com.qualara.pushback.PushBackResult;
import com.qualara.pushback.PushBackRunner;
import com.qualara.pushback.generators.Destination;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.FileUtils;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;
import com.qualara.utilities.thread.ThreadScope;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * SQL runner for pushback execution.
 */
public class SqlRunner implements PushBackRunner {

    private static final Logger log = Logger.getLogger(SqlRunner.class);

    /**
     * Set by cancel, which may run on another thread, hence volatile; it is read only in execute,
     * before and after the write, and in outputPushbackSqlHistory before the history entry is
     * added.
     */
    private volatile boolean isCanceled = false;

    /**
     * Output data model, assigned by the file, temp-table and database paths once the query's
     * column metadata is known, and handed out by the PushBackResult; the database path assigns it
     * only when a data model destination is set.
     */
    private DataModel dataModel;

    /**
     * Program built by generateCode at the start of each execute; holds the statements, source
     * attributes, destination info and the connection factory used by every database step.
     */
    private SqlProgram program;

    /**
     * Runner context from init; supplies the history, the user for parallel reads and whether
     * output is intermediate, and is passed to DataStore.
     */
    private PushBackRunner.RunnerContext context;

    /**
     * Destination attribute key naming what the database writer does when a batch fails; "ignore"
     * is used when the attribute is absent.
     */
    public static final String ACTIONONBATCHFAIL_PARAMETER = "actionOnBatchFail";
    /**
     * Progress sink of the current execute; the row-count callbacks of the output methods report
     * into it.
     */
    private PushBackProgress progress;

    /**
     * Writer for the destination, recreated in each execute from the program's destination info;
     * it stores the data model and the sequential or parallel record output.
     */
    private DataStore dataStore;

    @Override
    public void init(PushBackRunner.RunnerContext context) {
        this.context = context;
    }

    @Override
    public void cancel() {
        isCanceled = true;

    }

    /**
     * Generate code for all pushback generators.
     *
     * @param transforms pushback generators.
     * @return SQL program for all pushback runners.
     */
    public SqlProgram generateCode(Iterable<PushBackGenerator> transforms) {
        // Runs the generation with a fresh, empty String-to-String map installed in
        // NamesTypesScope for the length of apply, so any generator that uses that scope during
        // this call starts from an empty map.
        return NamesTypesScope.get().doWith(new HashMap<String, String>(),new ThreadScope.Scope<SqlProgram>() {
            public SqlProgram apply() {

                // Keeps statements in generator order; a later generator with the same name
                // replaces the earlier statement but keeps its original position.
                LinkedHashMap<String, SqlStatement> map = new LinkedHashMap<String, SqlStatement>();
                SqlProgram program = new SqlProgram();

                // spb carries the previous generator's result into the next generate call; it is
                // null for the first generator, so each generator builds on the one before it.
                SqlPushBack spb = null;
                for (PushBackGenerator pb : transforms) {
                    spb = (SqlPushBack) pb.generate(spb);
                    if (spb instanceof SqlReadPushBack) {
                        // Only the attributes of the read source's first location are kept, and a
                        // later read pushback overwrites them.
                        program.sourceInfo = ((SqlReadPushBack) spb).getSourceInfo().getLocations().iterator().next().getAttributes();
                    } else if (spb instanceof SqlWriteTransform) {
                        // The write transform supplies the destination and the transform data
                        // models that makeMetaData later matches result columns against.
                        program.destinationInfo = ((SqlWriteTransform) spb).getDestinationInfo();
                        program.dataModels = spb.getDataModel();
                    }
                    // Fallback when no read pushback has set source attributes yet: the current
                    // pushback's database properties are used, and once set they are not replaced
                    // by this branch.
                    if (program.sourceInfo == null) {
                        program.sourceInfo = spb.getDatabaseInfo().getProperties();
                    }
                    map.put(spb.getName(), spb.getQuery());
                }
                program.statements = map;
                return program;
            }
        });
    }

    @Override
    public PushBackResult execute(Iterable<PushBackGenerator> pushBacks, PushBackProgress progress) {
        // Stored so the row-count callbacks created in the output methods report into the same
        // progress sink.
        this.progress = progress;
        progress.onProgress(0);
        // Generation must come first, because the history entry, the DataStore and every output
        // path read the program.
        program = generateCode(pushBacks);
        outputPushbackSqlHistory();

        // Created before any output so both the data model and the rows go to the destination
        // described by the program.
        dataStore = new DataStore(program.getDestinationInfo(), context);
        // The insert is looked up under the statement name "write"; when no generator produced it,
        // the branch below is skipped and nothing is written.
        final SqlInsert sqlInsert = (SqlInsert) program.getSqlStatement().get("write");

        boolean tempTableWritingWasSuccesful = false;

        // Nothing is run when the run was already canceled before this point.
        if (sqlInsert != null && (!isCanceled)) {
            if (log.isEnabledFor(Level.INFO)) {
                log.info(sqlInsert.getSqlQuery().asSql());
            }

            // If the destination is an external DB then directly write
            if (program.destinationInfo.getType().equals("sql")) {
                // A "sql" destination type sends the query's rows into a database table, and
                // neither the temp-table nor the file path is used.
                outputPushbackResultIntoDB(sqlInsert);
            } else { // Otherwise the destination is a file
                // If the database supports parallel read
                if (DatabaseHelpers.supportsParallelRead(sqlInsert.getTable().getDatabaseType())) {
                    // When the database type supports parallel reads, the insert is first run into
                    // a temporary table; a false result, which any failure there produces, falls
                    // back to the file path below.
                    if (log.isEnabledFor(Level.DEBUG)) {
                        log.debug("Output SQl pushback data in temp table");
                    }
                    tempTableWritingWasSuccesful = outputPushbackResultInTempTable(sqlInsert);
                }
                // If the temp table writing was unsuccesful then write in a file trough JDBC driver
                if (!tempTableWritingWasSuccesful) {
                    outputPushbackResultIntoFile(sqlInsert);
                }
            }

        }
        // Progress is closed at 100 whether or not the run was canceled.
        progress.onProgress(100);

        if (isCanceled) {
            // A canceled run returns null instead of a result, so the caller gets no locations and
            // no data model.
            return null;
        }

        // Copied into a final local so the anonymous PushBackResult can capture the outcome of the
        // temp-table write.
        final boolean finalTempTableWritingWasSuccesful = tempTableWritingWasSuccesful;

        return new PushBackResult() {
            @Override
            public LocInfo[] getLocations() {
                // Locations are computed when getLocations is called, not during execute, so the
                // parallel store below runs at that call.
                List<LocInfo> locs = new ArrayList<LocInfo>();

                // If the data need to be written into a file
                if (program.getDestinationInfo().getDestination() instanceof FileLocInfo) {
                    // If the database supports parallel read
                    if (DatabaseHelpers.supportsParallelRead(sqlInsert.getTable().getDatabaseType()) && finalTempTableWritingWasSuccesful) {
                        // Temp-table branch: the destination is then either left to a downstream
                        // parallel reader or filled from the temp table.
                        if (log.isEnabledFor(Level.DEBUG)) {
                            log.debug(" Create HCatLocInfo for temp table " + program.sourceInfo.get("db.tablename"));
                        }
                        // Create the HCat LocInfo for reading the temp table in parallel
                        LocInfo locInfo = buildParallelReadLocInfo(sqlInsert, program);
                        // Intermediate output hands the hcatalog location on directly; otherwise
                        // DataStore reads the temp table in parallel into the destination and the
                        // file location is returned.
                        if (context.isIntermediate()) {
                            locs.add(locInfo);
                        } else {
                            if (log.isEnabledFor(Level.DEBUG)) {
                                log.debug("Store data in mutiple files for temp table");
                            }
                            dataStore.parallelStoreData(locInfo, dataModel);
                            locs.add(buildFileLocInfo());
                        }
                    } else {
                        // Create the LocInfo to write data in one single file using JDBC driver
                        locs.add(buildFileLocInfo());
                    }
                } else {
                    //final output in database
                    locs.add(program.getDestinationInfo().getDestination());
                }

                //add the locinfo for data model if specified
                if (program.getDestinationInfo().getDataModelDestination() instanceof FileLocInfo) {
                    // A file data model destination is rewrapped as a DataModelFileLocInfo with an
                    // absolute path; any other non-null destination is added unchanged, and null
                    // adds nothing.
                    FileLocInfo locInfo = (FileLocInfo) program.getDestinationInfo().getDataModelDestination();
                    locs.add(new DataModelFileLocInfo(
                            locInfo.getPath().asAbsolute(), locInfo.getAttributes(), locInfo.getReadProps()));
                } else if (program.getDestinationInfo().getDataModelDestination() != null) {
                    locs.add(program.getDestinationInfo().getDataModelDestination());
                }

                return locs.toArray(new LocInfo[locs.size()]);
            }

            @Override
            public DataModel getDataModel() {
                // Returns the runner field at call time, so it reflects whichever output path last
                // assigned it.
                return dataModel;
            }

            @Override
            public void close() {
                // The temp table is dropped only when it was written successfully; its schema and
                // name are worked out again the same way as for the parallel-read location.
                if (finalTempTableWritingWasSuccesful) {
                    Tuple2<String, String> tpl = getTempTableName(program, sqlInsert);
                    deleteTempTable(tpl);
                }
            }
        };
    }

    /**
     * Build LocInfo for temp parallel read through the hcatalog read provider.
     *
     * @param insertStm - sql pushback generator
     * @param program   - sql pushback program
     * @return LocInfo for Read {@link LocInfo}
     */
    private LocInfo buildParallelReadLocInfo(SqlInsert insertStm, SqlProgram program) {
        // Points an hcatalog read at the temporary table: the database key gets the schema and the
        // tablename key the table from getTempTableName.
        Tuple2<String, String> tpl = getTempTableName(program, insertStm);

        Map<String, String> props = new HashMap<String, String>();
        props.put("com.ibm.spss.ae.hcatalog.database", tpl._1());
        props.put("com.ibm.spss.ae.hcatalog.tablename", tpl._2());

        ReadData readData = new ReadData.Builder().setDataModel(dataModel).setAttributes(new HashMap<String, String>(0))
                .setType("hcatalog").setAttributes(props).build();

        // The provider registered for the read type "hcatalog" builds the location, which then
        // carries the current user from the context.
        DataReadProvider drp = ServiceRegistrar.get().getService(DataReadProviderService.class).getProvider(readData.getType());

        return drp.buildLoc(readData, null, (Properties) new Properties()).withUser(context.getUser());
    }

    /**
     * Find temp table name and the schema
     *
     * @param program
     * @param insertStm
     * @return tuple containing schema and temp table name
     */
    private static Tuple2<String, String> getTempTableName(SqlProgram program, SqlInsert insertStm) {
        // Find the table name to be able to specify to downstram PA.
        String dbOriginalName = insertStm.getTable().getName();
        // The table part always comes from the insert table; the schema comes from its prefix
        // before the first dot, else from the source table name's prefix, else the upper-cased
        // source username. Examples: "SALES.T1" gives (SALES, T1); "T1" with source "HR.EMP" gives
        // (HR, T1); "T1" with source "EMP" and username "etl" gives (ETL, T1). A leading dot, at
        // index 0, does not count as a prefix.
        final String sourceTableName = program.sourceInfo.get("db.tablename");

        String schema = null;
        String table = dbOriginalName;
        int index = dbOriginalName.indexOf('.');

        if (index > 0) {
            schema = dbOriginalName.substring(0, index);
            table = dbOriginalName.substring(index + 1);
        }
        if (schema == null) {
            index = sourceTableName.indexOf('.');
            if (index > 0) {
                schema = sourceTableName.substring(0, index);
            } else {
                String bigsqlUser = program.sourceInfo.get("db.username");
                schema = bigsqlUser.toUpperCase();
            }
        }

        return new Tuple2<String, String>(schema, table);
    }

    /**
     * Build LocInfo for single file read using JDBC driver
     *
     * @return LocInfo
     */
    private FileLocInfo buildFileLocInfo() {
        // Returns the destination file location with an absolute path and read properties that
        // name a parser, so the written file can be read back.
        FileLocInfo locInfo = null;
        locInfo = (FileLocInfo) program.getDestinationInfo().getDestination();
        Properties props = locInfo.getReadProps();
        // if no parser defined use the asbf as default.
        if (props.get("parser") == null) {
            // When no parser is set, the parser name is the "type" attribute, else the extension
            // part of the file's last path element; if IODataService can create a parser by that
            // name, its name and class replace the asbf defaults, otherwise the defaults stay.
            String defaultParserClass = "com.qualara.ae.asbfparser.AsbfParser";
            String defaultParserName = "asbf";
            String parserName =  (String)locInfo.getAttributes().get("type");
            if( parserName==null || parserName.isEmpty() ) {
                parserName = FileUtils.getNameAndExtension(locInfo.getPath().lastPart())._2();
            }

            if( parserName != null && !parserName.isEmpty() ) {
                IODataService ios = ServiceRegistrar.get().getService(IODataService.class);
                Parser parser = ios.createParser(parserName);
                if( parser != null ) {
                    defaultParserName = parserName;
                    defaultParserClass = parser.getClass().getCanonicalName();
                }
            }
            Properties config = new Properties();
            config.setProperty("class", defaultParserClass);
            config.setProperty("name", defaultParserName);
            // The sequence-file parser also needs the decompressor entry in the read properties.
            if( defaultParserClass.equals("com.qualara.ae.seqparser.SeqParser")) {
                // add the sequence file decompressor to the read properties
                Properties decompressor = new Properties();
                decompressor.put("name", "seq");
                decompressor.put("class", "com.qualara.ae.datacompressor.codec.SequenceFileCompressor");
                props.put("decompressor", decompressor);
            }

            // The parser configuration goes into the Properties object obtained from getReadProps,
            // and that same object is passed to the new FileLocInfo below.
            props.put("parser", config);
        }
        locInfo = new FileLocInfo(locInfo.getPath().asAbsolute(), locInfo.getAttributes(), props);

        return locInfo;

    }

    /**
     * Add all sql pushback scripts to pushback history.
     */
    private void outputPushbackSqlHistory() {
        // Joins the generated SQL scripts with newlines into one UTF-8 entry named "sql" in the
        // run history; a canceled run adds nothing. Any failure, including one from the history
        // call, is only logged at WARN, so the pushback itself goes on.
        List<String> pushbackScripts = this.program.toSqls();
        if (pushbackScripts != null && pushbackScripts.size() > 0) {
            try {
                StringBuilder sb = new StringBuilder();
                // i marks the first script so the separator goes only between scripts; three
                // scripts give two newlines.
                int i = 0;
                for (String sql : pushbackScripts) {
                    if (i > 0) {
                        sb.append("\n");
                    }
                    sb.append(sql);
                    i++;
                }
                if (!isCanceled) {
                    context.addHistoryEntry("sql", new ByteArrayInputStream(sb.toString().getBytes("UTF-8")));
                }
            } catch (Exception e) {
                if (log.isEnabledFor(Level.WARN)) {
                    log.warn("Unable to commit pushback scripts to history", e);
                }
            }
        }
    }

    /**
     * Output pushback data into database.
     *
     * @param sqlInsert sql insert.
     */
    private void outputPushbackResultIntoDB(final SqlInsert sqlInsert) {

        // Works in two phases inside one store transaction: first it runs the SELECT and
        // optionally derives and stores the data model, then it writes into the destination table.
        // With source and destination in the same database, the writer gets the query text and the
        // first phase's JDBC resources are released early; otherwise the writer streams rows from
        // the still-open result set.
        Transaction<Boolean> tx = ServiceRegistrar.get().getService(StoreProvider.class).getTransaction();
        tx.run(new TxScope<Boolean>() {
            @Override
            public Boolean wrap(Store storage) throws LocException {
                ResultSet rs = null;
                Connection connection = null;
                Statement statement = null;

                int totalRowCount;
                boolean rowsPending = false;
                // Computed before the try so that both finally blocks agree on which one releases
                // the connection, statement and result set.
                boolean isSameDb = isSameDBInfo();
                SqlQuery query = sqlInsert.getSqlQuery();
                try {
                    connection = program.getConnectionFactory().getConnection();
                    statement = connection.createStatement();
                    String q = query.asSql();
                    if (log.isEnabledFor(Level.INFO)) {
                        log.info("Executing query: " + q);
                    }
                    rs = statement.executeQuery(q);
                    if (log.isEnabledFor(Level.INFO)) {
                        log.info("Executed query");
                    }
                    final ResultSetMetaData rsm = rs.getMetaData();

                    // create datamodel
                    if (program.destinationInfo.getDataModelDestination() != null) {
                        //to make datamodel
                        dataModel = makeMetaData(rsm, sqlInsert.getTable().getDatabaseType(), program.dataModels);
                        // Stored only when a data model destination is set; dataModel is otherwise
                        // left as it was.
                        dataStore.storeDataModel(dataModel);
                    }
                    // totalRowCount is the JDBC fetch size, or Integer.MAX_VALUE (see
                    // getFetchedSize), and serves only as the divisor for progress.
                    totalRowCount = getFetchedSize(rs);
                    // Set only after every step above succeeded; the first finally block uses it
                    // to free resources when this phase failed.
                    rowsPending = true;
                } catch (LocException e1) {
                    // LocExceptions pass through unchanged; every other failure is logged and
                    // wrapped as a SQL execution failure.
                    throw e1;
                } catch (Exception e) {
                    if (log.isEnabledFor(Level.ERROR)) {
                        log.error("Cannot write the data info file, messsage:" + e.getMessage());
                    }
                    throw new LocException(SqlMessages.ANALYTIC_EXECUTION_SQL_FAILED, e);
                } finally {
                    // The connection, result set and statement are released here only when source
                    // and destination are the same database, since that path re-runs the query
                    // text and no longer needs them, or when this block failed. Otherwise they
                    // stay open, because the rows are streamed from rs into the destination below,
                    // and they are released in the second finally block instead.
                    if (isSameDb || !rowsPending) {
                        // return the connection to the pool
                        program.getConnectionFactory().release(connection);
                        if (rs != null) {
                            try {
                                rs.close();
                            } catch (SQLException e) {
                                if (log.isEnabledFor(Level.DEBUG)) {
                                    log.debug("Error on close the ResultSet");
                                }
                            }
                        }
                        if (statement != null) {
                            try {
                                statement.close();
                            } catch (SQLException e) {
                                if (log.isEnabledFor(Level.DEBUG)) {
                                    log.debug("Error on close the statement");
                                }
                            }
                        }
                    }
                }

                // The destination table writer works from the destination location's attributes,
                // not from the source connection.
                Map<String, String> dataSoucreAttributes = program.destinationInfo.getDestination().getAttributes();
                DBStoreOperation dbStoreOperation = new DBStoreOperation(dataSoucreAttributes);
                try {
                    Collection<DataModel> dataModels = program.dataModels;
                    // Boolean.valueOf yields true only for "true" in any letter case, so a missing
                    // "overwrite" attribute keeps the existing table.
                    Boolean overwrite = Boolean.valueOf(dataSoucreAttributes.get("overwrite"));
                    if (overwrite && dbStoreOperation.isExistTable()) {
                        dbStoreOperation.dropTable();
                    }
                    if (isSameDb) {
                        // Same database: the writer gets the SELECT text and the data models, and
                        // rs was already closed in the first finally.
                        dbStoreOperation.writeToTable(dataModels, query.asSql());
                    } else {
                        String batchActionValue = dataSoucreAttributes.get(ACTIONONBATCHFAIL_PARAMETER);
                        // A missing batch-fail attribute defaults to "ignore", and surrounding
                        // quotes are stripped before use.
                        batchActionValue = (batchActionValue != null) ? batchActionValue : "ignore";
                        String batchAction = StringUtils.unquote(batchActionValue);
                        dbStoreOperation.writeToTable(dataModels, rs, batchAction, new SqlProgress() {
                            // lc holds the count last reported.
                            long lc = 0L;
                            @Override
                            public void onProgress(long prgs) {
                                // Reports at most once per 10000 rows: with lc at 0 the first
                                // report is at row 10000 and the next at 20000. The value passed
                                // is rows divided by totalRowCount in integer arithmetic, so with
                                // totalRowCount at Integer.MAX_VALUE, 10000 / 2147483647 reports
                                // 0.
                                if ((prgs-10000L) >= lc) {
                                    progress.onProgress(prgs/totalRowCount);
                                    lc = prgs;
                                }
                            }
                        });
                    }
                } catch (LocException e1) {
                    throw e1;
                } catch (Exception e) {
                    if (log.isEnabledFor(Level.ERROR)) {
                        log.error("Cannot write the data info file, messsage:" + e.getMessage());
                    }
                    throw new LocException(SqlMessages.ANALYTIC_EXECUTION_SQL_FAILED, e);
                } finally {
                    // The cross-database path releases here what the first finally left open for
                    // streaming, while the destination writer is released on both paths.
                    if (!isSameDb) {
                        if (rs != null) {
                            try {
                                rs.close();
                            } catch (SQLException e) {
                                if (log.isEnabledFor(Level.DEBUG)) {
                                    log.debug("Error on close the ResultSet");
                                }
                            }
                        }
                        if (statement != null) {
                            try {
                                statement.close();
                            } catch (SQLException e) {
                                if (log.isEnabledFor(Level.DEBUG)) {
                                    log.debug("Error on close the statement");
                                }
                            }
                        }
                        // return the connection to the pool
                        program.getConnectionFactory().release(connection);
                    }
                    dbStoreOperation.release();
                }
                return true;
            }

            // Same database means equal type, server, port and database name attributes between
            // the source info and the destination attributes; user names and tables are not
            // compared.
            private boolean isSameDBInfo() {
                Map<String, String> sourceInfo = program.sourceInfo;
                Destination.DestinationInfo destinationInfo = program.destinationInfo;
                LocInfo destinationLocInfo = destinationInfo.getDestination();
                Map<String, String> destinationAttributes = destinationLocInfo.getAttributes();

                String sourceDbType = sourceInfo.get("db.databasetype");
                String sourceDbServer = sourceInfo.get("db.servername");
                String sourceDbPort = sourceInfo.get("db.serverport");
                String sourceDbName = sourceInfo.get("db.databasename");

                String destinationDbType = destinationAttributes.get("db.databasetype");
                String destinationDbServer = destinationAttributes.get("db.servername");
                String destinationDbPort = destinationAttributes.get("db.serverport");
                String destinationDbName = destinationAttributes.get("db.databasename");

                return sourceDbType.equals(destinationDbType)
                        && sourceDbServer.equals(destinationDbServer)
                        && sourceDbPort.equals(destinationDbPort)
                        && sourceDbName.equals(destinationDbName);
            }
        });
    }

    /**
     * Delete the temp table.
     *
     * @param tableInfo schema and name of table
     */
    private void deleteTempTable(final Tuple2<String, String> tableInfo) {

        // Drops the temporary table in its own transaction; any failure is logged and swallowed,
        // and the method reports true either way.
        Transaction<Boolean> tx = ServiceRegistrar.get().getService(StoreProvider.class).getTransaction();
        tx.run(new TxScope<Boolean>() {
            @Override
            public Boolean wrap(Store storage) throws LocException {
                Connection connection = null;
                Statement statement = null;
                try {
                    connection = program.getConnectionFactory().getConnection();
                    statement = connection.createStatement();
                    // Schema and table are joined with a dot and passed through
                    // SqlUtils.quotateTableName before the DROP statement is built.
                    String statementStr = "DROP TABLE " + SqlUtils.quotateTableName(tableInfo._1() + "." + tableInfo._2());
                    if (log.isEnabledFor(Level.DEBUG)) {
                        log.debug("Executing statement: " + statementStr);
                    }
                    statement.execute(statementStr);
                    if (log.isEnabledFor(Level.INFO)) {
                        log.info("Executed statement");
                    }
                } catch (Exception e) {
                    // Never want to break the job because is not able to delete a temporary table
                    if (log.isEnabledFor(Level.ERROR)) {
                        log.error("Cannot delete temporary table " + e.getMessage(), e);
                    }
                } finally {
                    // return the connection to the pool
                    program.getConnectionFactory().release(connection);
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (SQLException e) {
                            if (log.isEnabledFor(Level.DEBUG)) {
                                log.debug("Error on close the statement");
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Output pushback data into file.
     *
     * @param state sql insert
     */
    private void outputPushbackResultIntoFile(SqlInsert state) {
        // Streams the query's rows into the destination file through DataStore; the data model is
        // always built here from the result metadata, and dates and times go through the time-zone
        // adjuster for the database type.
        final SqlQuery query = state.getSqlQuery();
        final String dbType = state.getTable().getDatabaseType();

        Transaction<Boolean> tx = ServiceRegistrar.get().getService(StoreProvider.class).getTransaction();
        tx.run(new TxScope<Boolean>() {
            @Override
            public Boolean wrap(Store storage) throws LocException {
                Connection connection = null;
                ResultSet rs = null;
                Statement statement = null;
                try {
                    connection = program.getConnectionFactory().getConnection();
                    statement = connection.createStatement();
                    String q = query.asSql();
                    if (log.isEnabledFor(Level.INFO)) {
                        log.info("Executing query:" + q);
                    }
                    rs = statement.executeQuery(q);
                    if (log.isEnabledFor(Level.INFO)) {
                        log.info("Executed query");
                    }
                    final ResultSetMetaData rsm = rs.getMetaData();
                    // See getFetchedSize: the fetch size, or Integer.MAX_VALUE, used only to scale
                    // progress.
                    final long totalRowCount = getFetchedSize(rs);
                    // Must be assigned before outputPushbackData, since each record is shaped by
                    // the storage of this model's fields.
                    dataModel = makeMetaData(rsm, dbType, program.dataModels);
                    outputPushbackData(rs, dataModel, TZAdjustarFactory.getTZAdjustar(dbType), new SqlProgress() {
                        long lc = 0L;
                        @Override
                        public void onProgress(long prgs) {
                            // Same throttle as the database path: one report per 10000 rows, with
                            // the value rows / totalRowCount.
                            if ((prgs-10000L) >= lc) {
                                progress.onProgress(prgs/totalRowCount);
                                lc = prgs;
                            }
                        }
                    });
                } catch (LocException e) {
                    throw e;
                } catch (Exception e) {
                    // Any failure other than a LocException is wrapped as a SQL execution failure,
                    // and the finally below still releases the connection and closes rs and
                    // statement.
                    throw new LocException(SqlMessages.ANALYTIC_EXECUTION_SQL_FAILED, e);
                } finally {
                    // return the connection to the pool
                    program.getConnectionFactory().release(connection);
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException e) {
                            if (log.isEnabledFor(Level.DEBUG)) {
                                log.debug("Error on close the ResultSet");
                            }
                        }
                    }
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (SQLException e) {
                            if (log.isEnabledFor(Level.DEBUG)) {
                                log.debug("Error on close the statement");
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Output pushback data into temp table for parallel read.
     *
     * @param state sql insert
     * @return whether the temp table was written
     */
    private boolean outputPushbackResultInTempTable(SqlInsert state) {

        // Runs the full insert statement, which fills the temporary table on the database side,
        // then derives the output data model without running the query again. The returned boolean
        // tells execute whether the table was written, and false sends it to the file path.
        Transaction<Boolean> tx = ServiceRegistrar.get().getService(StoreProvider.class).getTransaction();
        return tx.run(new TxScope<Boolean>() {
            @Override
            public Boolean wrap(Store storage) throws LocException {
                Connection connection = null;
                Statement statement = null;
                try {
                    connection = program.getConnectionFactory().getConnection();
                    statement = connection.createStatement();
                    // state.asSql() is the whole insert statement, unlike the other paths, which
                    // execute only its embedded query.
                    String q = state.asSql();
                    if (log.isEnabledFor(Level.INFO)) {
                        log.info("Executing query:" + q);
                    }
                    statement.execute(q);
                    if (log.isEnabledFor(Level.INFO)) {
                        log.info("Compute DataModel");
                    }
                    // form the DataModel
                    String sqlQuery = state.getSqlQuery().asSql();
                    PreparedStatement prePareStat = null;
                    try {
                        // Preparing the SELECT is enough to read its column metadata; a driver may
                        // return null here, in which case no data model is stored and only a
                        // warning is logged.
                        prePareStat = connection.prepareStatement(sqlQuery);
                        ResultSetMetaData metaData = prePareStat.getMetaData();
                        if (metaData != null) {
                            dataModel = makeMetaData(metaData, state.getTable().getDatabaseType(), program.dataModels);
                            dataStore.storeDataModel(dataModel);
                        } else if (log.isEnabledFor(Level.WARN)) {
                            log.warn("Can not compute output data model for following operation: " + sqlQuery);
                        }
                    } catch (Exception ex) {
                        // Data model failures are only logged and do not undo the temp-table
                        // write, so true is still returned.
                        if (log.isEnabledFor(Level.WARN))
                            log.warn("Can not compute output data model for following operation: " + sqlQuery, ex);
                    } finally {
                        if (prePareStat != null) {
                            try {
                                prePareStat.close();
                            } catch (SQLException e) {
                                if (log.isEnabledFor(Level.DEBUG)) {
                                    log.debug("Error on close the prePareStat statement");
                                }
                            }
                        }
                    }

                } catch (LocException e) {
                    // Never break the job if was not able to write in temp table
                    if (log.isEnabledFor(Level.ERROR)) {
                        log.error("Cannot write the data info temporary table:" + e.getMessage());
                    }
                    // Returning false makes execute fall back to writing the file through the JDBC
                    // driver.
                    return false;
                } catch (Exception e) {
                    // Never break the job if was not able to write in temp table
                    if (log.isEnabledFor(Level.ERROR)) {
                        log.error("Cannot write the data info temporary table:" + e.getMessage());
                    }
                    return false;
                } finally {
                    // return the connection to the pool
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (SQLException e) {
                            if (log.isEnabledFor(Level.DEBUG)) {
                                log.debug("Error on close the statement");
                            }
                        }
                    }
                    program.getConnectionFactory().release(connection);
                }
                return true;
            }
        });
    }

    /**
     * Make metadata from resultset.
     *
     * @param metaData resultset meta data.
     * @param dbType   database type
     * @return metadata of a {@link DataModel}
     * @throws SQLException
     */
    private static DataModel makeMetaData(final ResultSetMetaData metaData, final String dbType, final Collection<DataModel> dataModels) throws SQLException {
        // Builds one field per result column, in column order. Each column label goes through the
        // field-name adjuster for the database type and is then looked up in the transform data
        // models; a match is reused as it is, otherwise a default input field is built from the
        // JDBC type. The returned model takes summaries, formats, groups and record counts from
        // the first transform model, if there is one.
        final int columnsCount = metaData.getColumnCount();
        final Fields field = new Fields() {
            {
                for (int i = 0; i < columnsCount; ++i) {
                    // index is 0-based here, while the JDBC metadata calls use index + 1.
                    final int index = i;
                    // Text is to be used in order to keep the field name in AE if possible from source database.
                    final String fieldName = FNAdjustarFactory.getAdjustar(dbType).getFieldName(metaData.getColumnLabel(index + 1));
                    //search for proper field in the collection define by tranform
                    Field field = com.qualara.ae.transform.sql.utils.SqlUtils.getField(dataModels, fieldName);
                    if (field != null) {
                        addField(field);
                    } else { //get field object by default
                        addField(new Field() {
                            {
                                name = fieldName;
                                role = Role.INPUT;
                                final int sqlColumnType = metaData.getColumnType(index + 1);
                                final int scale = metaData.getScale(index + 1);
                                switch (sqlColumnType) {
                                    case Types.LONGNVARCHAR:
                                    case Types.NCHAR:
                                    case Types.NVARCHAR:
                                    case Types.LONGVARCHAR:
                                    case Types.CHAR:
                                    case Types.VARCHAR:
                                        storage = Storage.STRING;
                                        break;
                                    case Types.BIT:
                                    case Types.TINYINT:
                                    case Types.BIGINT:
                                    case Types.INTEGER:
                                    case Types.SMALLINT:
                                        storage = Storage.INT;
                                        break;
                                    case Types.NUMERIC:
                                    case Types.DECIMAL:
                                        // decimals without fraction digits are treated as integers
                                        if (scale == 0) {
                                            // Example: DECIMAL(10,0) becomes INT and DECIMAL(10,2)
                                            // becomes REAL.
                                            storage = Storage.INT;
                                            break;
                                        }
                                        storage = Storage.REAL;
                                        break;
                                    case Types.FLOAT:
                                    case Types.REAL:
                                    case Types.DOUBLE:
                                    case 100: // vendor-specific floating point types
                                    case 101:
                                        storage = Storage.REAL;
                                        break;
                                    case Types.DATE:
                                        storage = Storage.DATE;
                                        break;
                                    case Types.TIME:
                                        storage = Storage.TIME;
                                        break;
                                    case Types.TIMESTAMP:
                                        storage = Storage.TIMESTAMP;
                                        break;
                                    default:
                                        // Unmapped JDBC types become UNKNOWN, which formatDBOutput
                                        // reads as strings.
                                        storage = Storage.UNKNOWN;
                                }
                                // Only STRING storage is discrete; every other storage, including
                                // dates and UNKNOWN, is continuous.
                                measure = (Storage.STRING == storage ? Measure.DISCRETE : Measure.CONTINUOUS);
                                // Null unless the column is a currency; see getFieldFormat.
                                baseFieldContent = getFieldFormat(metaData, index + 1);
                            }
                        });
                    }
                }
            }
        };

        // create data model, if there are multiple, use the first one for datasummaries, fieldgroups, fieldformats,
        // recordcount. the single behavior is kept.
        return new DataModel() {
            {
                // fields is set whether or not the transform supplied any data model; with an
                // empty collection the other parts are left unset.
                this.fields = field;
                if (!dataModels.isEmpty()) {
                    DataModel dm = dataModels.iterator().next();
                    if (dm != null) {
                        this.dataSummaries = dm.getDataSummaries();
                        this.fieldFormats = dm.getFieldFormats();
                        this.fieldGroups = dm.getFieldGroups();
                        this.recordCounts = dm.getRecordCounts();
                    }
                }
            }
        };

    }

    /**
     * Get {@link FieldFormat} for a column by resultset meta data.
     *
     * @param resultSetMetaData result set meta data.
     * @param index             index of column.
     * @return new field format, or null if the column is not a currency
     */
    private static BaseFieldContent getFieldFormat(final ResultSetMetaData resultSetMetaData, final int index) throws SQLException {
        // Only currency columns get a currency decorated format, and every other column returns
        // null. Example: JDBC column 3 with scale 2 gives the name "DEC2", 2 decimal places and
        // width -1.
        BaseFieldContent baseFieldContent = null;
        if (resultSetMetaData.isCurrency(index)) {
            baseFieldContent = new BaseFieldContent() {
                {
                    this.fieldFormat = new FieldFormat() {
                        {
                            this.decoratedFormat = new DecoratedFormat() {
                                {
                                    this.name = "DEC" + (index - 1);
                                    this.formatType = DecoratedFormatType.CURRENCY;
                                    this.decimalPlaces = Math.abs(resultSetMetaData.getScale(index));
                                    this.width = -1;
                                    this.decimalSymbol = DecimalSymbol.LOCAL;
                                    this.groupingSymbol = NumberGroupingSymbol.LOCAL;
                                    this.alignment = FormatAlignmentType.AUTO;
                                }
                            };
                        }
                    };
                }
            };
        }
        return baseFieldContent;
    }

    /**
     * Output pushback data
     *
     * @param rs          output result records.
     * @param dataMod     data model.
     * @param tzAdjustar  date time adjust.
     * @param sqlProgress send progress to monitor.
     */
    private void outputPushbackData(final ResultSet rs, final DataModel dataMod, final TZAdjustar tzAdjustar, final SqlProgress sqlProgress) {
        // Hands DataStore one record channel named "sql.data" whose iterator reads rs lazily, so
        // rows are converted one at a time as the store pulls them and rs must stay open until the
        // store finishes.
        dataStore.sequentialStoreData(new RecordChannel() {
            @Override
            public String getName() {
                return "sql.data";
            }

            @Override
            public RecordIterator getRecordIterator() {
                return new RecordIterator() {
                    // One-row lookahead: current holds a converted row, and consumed tells whether
                    // next already returned it.
                    Record current = null;
                    boolean consumed = true;
                    long readRows = 0L;
                    public boolean hasNext() {
                        try {
                            // Repeated hasNext calls without next do not advance the cursor,
                            // because the pending row is kept until next takes it.
                            if (!consumed) {
                                return true;
                            }
                            if (rs.next()) {
                                current = formatDBOutput(rs, dataMod, tzAdjustar);
                                consumed = false;
                                return true;
                            } else {
                                return false;
                            }
                        } catch (SQLException e) {
                            if (log.isEnabledFor(Level.ERROR)) {
                                log.error("SQlException ", e);
                            }
                            throw new LocException(SqlMessages.ANALYTIC_EXECUTION_SQL_FAILED, e);
                        }
                    }

                    public Record next() {
                        try {
                            // next also works without a preceding hasNext by advancing itself;
                            // after the last row it returns null rather than throwing.
                            if( consumed ) {
                                if( rs.next() ) {
                                    current = formatDBOutput(rs, dataMod, tzAdjustar);
                                } else {
                                    return null;
                                }
                            }
                            consumed = true;
                            // The running row count feeds the 10000-row throttle of the caller's
                            // SqlProgress.
                            sqlProgress.onProgress(++readRows);
                            return current;
                        } catch (SQLException e) {
                            throw new LocException(SqlMessages.ANALYTIC_EXECUTION_SQL_FAILED, e);
                        }
                    }

                    @Override
                    public float getProgress() {
                        // Progress is reported through sqlProgress instead, so the iterator always
                        // says 0.
                        return 0;
                    }
                };
            }

            @Override
            public DataModel getDataModel() {
                return dataMod;
            }
        });
    }

    /**
     * Format data from database.
     *
     * @param rs         result record set.
     * @param dataModel  data model.
     * @param tzAdjustar date time adjust.
     * @return a new data puller.
     * @throws SQLException
     */
    private Record formatDBOutput(final ResultSet rs, DataModel dataModel, final TZAdjustar tzAdjustar) throws SQLException {
        // Converts the current row into a Record with one value per column, following the storage
        // of the field at the same 0-based position in the data model; SQL NULL becomes the
        // matching typed null value.
        final List<DataVal> fields = new ArrayList<DataVal>();
        final ResultSetMetaData meta = rs.getMetaData();
        final int numFields = meta.getColumnCount();
        Fields dmFields = dataModel.getFields();
        for (int index = 1; index <= numFields; index++) {
            Field field = dmFields.getField(index - 1);
            Storage storage = field != null ? field.getStorage() : null;

            switch (storage) {
                case TIMESTAMP:
                    // Temporal columns are read through SqlQuirks with a UTC calendar, shifted by
                    // the adjuster and converted by DateTimeHelper; wasNull must be checked right
                    // after each read because it refers to the last getter call.
                    Timestamp timestamp = SqlQuirks.getTimestamp(tzAdjustar.getDatabaseType(), rs, index, Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                    if (!rs.wasNull()) {
                        fields.add(new TimestampVal(DateTimeHelper.convertToCFTimeTimestamp(Long.valueOf(tzAdjustar.adjust(timestamp.getTime())).doubleValue())));
                    } else {
                        fields.add(TimestampVal.makeNull());
                    }
                    break;
                case DATE:
                    // Dates use adjustDate, while timestamps and times use adjust.
                    Date date = SqlQuirks.getDate(tzAdjustar.getDatabaseType(), rs, index, Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                    if (!rs.wasNull()) {
                        fields.add(new DateVal(DateTimeHelper.convertToCFDate(Long.valueOf(tzAdjustar.adjustDate(date.getTime())).doubleValue())));
                    } else {
                        fields.add(DateVal.makeNull());
                    }
                    break;
                case TIME:
                    Time time = SqlQuirks.getTime(tzAdjustar.getDatabaseType(), rs, index, Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                    if (!rs.wasNull()) {
                        fields.add(new TimeVal(DateTimeHelper.convertToCFTimeTimestamp(Long.valueOf(tzAdjustar.adjust(time.getTime())).doubleValue())));
                    } else {
                        fields.add(TimeVal.makeNull());
                    }
                    break;
                case INT:
                    long longValue = rs.getLong(index);
                    if (!rs.wasNull()) {
                        fields.add(new IntVal(longValue));
                    } else {
                        fields.add(IntVal.makeNull());
                    }
                    break;
                case REAL:
                    // prefer the driver's Number object, falling back to getDouble when it is null
                    Number number;
                    // For SQL NULL, getObject returns null, getDouble then supplies 0 and wasNull
                    // reports true, so a typed null is added. Non-null values go through toString
                    // and parseDouble, so a BigDecimal 12.50 becomes 12.5.
                    number = (rs.getObject(index) == null ? Double.valueOf(rs.getDouble(index)) : (Number) rs.getObject(index));
                    if (!rs.wasNull()) {
                        fields.add(new RealVal(Double.parseDouble(number.toString())));
                    } else {
                        fields.add(RealVal.makeNull());
                    }
                    break;
                case STRING:
                    String stringValue = rs.getString(index);
                    if (!rs.wasNull()) {
                        fields.add(new StringVal(stringValue));
                    } else {
                        fields.add(StringVal.makeNull());
                    }
                    break;
                case UNKNOWN:
                    // UNKNOWN columns are read as strings, the same as STRING.
                    String unknown = rs.getString(index);
                    if (!rs.wasNull()) {
                        fields.add(new StringVal(unknown));
                    } else {
                        fields.add(StringVal.makeNull());
                    }
                    break;
                default:
                    break;
            }

        }
        // The record is a view over the fields list; getNumFields reports the result's column
        // count, not the list size.
        return new Record() {

            @Override
            public DataVal getField(int pos) {
                return fields.get(pos);
            }

            @Override
            public int getNumFields() {
                return numFields;
            }
        };
    }

    /**
     * Returns the result set's fetch size as the row-count divisor for progress; 0 or below, or
     * any exception, gives Integer.MAX_VALUE, so the progress callbacks never divide by zero.
     */
    private int getFetchedSize(ResultSet resultSet) {
        try {
            int row = resultSet.getFetchSize();
            if (row <= 0) {
                row = Integer.MAX_VALUE;
            }
            return row;
        } catch (Exception e) {
        }
        return Integer.MAX_VALUE;
    }
}
