/*
 * Runs a chain of SQL push-back generators as one SQL program and delivers the result of its final
 * "write" statement. execute first folds the generators into a SqlProgram through generateCode,
 * which also sets the shared dataModel, and records the SQL text in the run history. It then sends
 * the insert's result one of three ways: into a database table, into a temporary table or export
 * folder, or row by row into a file. It returns a PushBackResult whose locations, data model and
 * close action depend on which path succeeded. init must be called before execute because every
 * path reads the runner context. A shared CancelHandle lets cancel() stop the registered statement
 * or plan, and execute returns null once it sees the cancellation.
 */
package com.qualara.ae.transform.sql;

import com.qualara.ae.dboutput.DatabaseOutput;
import com.qualara.ae.dboutput.DbToFileOutput;
import com.qualara.ae.dboutput.OutputPlan;
import com.qualara.ae.dboutput.ProgressCallback;
import com.qualara.ae.dboutput.util.DataModelUtil;
import com.qualara.ae.dboutput.util.HiveDescUtil;
import com.qualara.ae.dboutput.util.ResultSetUtil;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.NamedFileSystemProvider;
import com.qualara.ae.helpers.DateTimeHelper;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.ae.helpers.db.DBStoreUtils.DBTYPE;
import com.qualara.ae.helpers.db.SqlProgress;
import com.qualara.ae.helpers.db.SqlQuirks;
import com.qualara.ae.helpers.db.cancel.CancelHandle;
import com.qualara.ae.helpers.db.cancel.CancelableStatement;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.reader.DataReadProvider;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.orchestrator.reader.ReadData;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.orcinput.ORCFileLocInfo;
import com.qualara.ae.parquetinput.ParquetFileLocInfo;
import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.Transaction;
import com.qualara.ae.persistence.TxScope;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sql.Selectable;
import com.qualara.ae.sql.api.SqlInsert;
import com.qualara.ae.sql.api.SqlQuery;
import com.qualara.ae.sql.api.SqlStatement;
import com.qualara.ae.sql.utils.SqlUtils;
import com.qualara.ae.transform.sql.impl.SqlReadPushBack;
import com.qualara.ae.transform.sql.reader.SqlLocInfo;
import com.qualara.ae.transform.sql.readwrite.DataStore;
import com.qualara.ae.transform.sql.utils.PbNotificationHandler;
import com.qualara.ae.transform.sql.utils.tz.TZAdjustar;
import com.qualara.ae.transform.sql.utils.tz.TZAdjustarFactory;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Measure;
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
import com.qualara.utilities.config.Config;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.FileUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The runner for SQL push back.
 *
 */
public class SqlRunner implements PushBackRunner {
    private static final Logger log = LogManager.getLogger(SqlRunner.class); 
    /**
     * Output model of the last generator that has one, set by generateCode.
     * outputPushbackResultInTempTable replaces it with a model built from result metadata.
     * formatDBOutput decodes rows against it, and the returned PushBackResult reads it at call
     * time.
     */
    private DataModel dataModel;    
    /**
     * Program built by the current execute call. The temp-table, file and drop helpers read its
     * connection factory, source info and data models, so they are only usable after generateCode
     * has run.
     */
    private SqlProgram program;
    /**
     * Set by init. execute and every location builder take the execution id, user, context path
     * and intermediate flag from it.
     */
    private PushBackRunner.RunnerContext context;
    /**
     * Progress sink of the current execute call. The plan and row callbacks forward their progress
     * here.
     */
    private PushBackProgress progress;
    /**
     * Created once per execute call from the destination info. It receives the data model and
     * either the sequential row stream or the parallel copy of the temp files.
     */
    private DataStore dataStore;
    /**
     * Cancellation switch shared by all phases. Long-running work registers through setCancelable
     * and clears it in finally blocks, cancel() triggers it, and execute polls isCanceled between
     * steps.
     */
    private CancelHandle cancelHandle = new CancelHandle ();
    
    /**
     * Creates the Runner instance.
     */
    public SqlRunner () {
        // empty constructor
    }

    /**
     * Initialize the runner.
     */
    @Override
    public void init (RunnerContext context) {
        // Only stores the context; no other setup is done here.
        this.context = context;
    }
        
    @Override
    public void cancel () {
        // Cancels whatever statement or output plan is currently registered with the handle. The
        // next isCanceled check in execute then makes it return null.
        cancelHandle.cancel ();
    }
    
    
    
    /**
     * Generate the code.
     */
    public SqlProgram generateCode (final Iterable<PushBackGenerator> transforms) {
        // Runs the whole build with a new empty HashMap bound in NamesTypesScope, so whatever the
        // generators register there is confined to this build.
        return NamesTypesScope.get ().doWith (
            new HashMap<> (), 
            new ThreadScope.Scope<SqlProgram> () {
                @Override
                public SqlProgram apply () {
                    // Insertion order keeps the statements in generator order. A later step with
                    // the same name replaces the earlier value but keeps its original position.
                    LinkedHashMap<String, SqlStatement> map = new LinkedHashMap<String, SqlStatement>();
                    // Statements in the SQL program
                    SqlProgram program = new SqlProgram();
                    // Each generator receives the previous generator's result, so the chain
                    // composes; the first generator receives null.
                    SqlPushBack spb = null;
                    DataModel lastDataModel = null;
                    for (PushBackGenerator pb : transforms) {
                        // Every generator in this chain must produce a SqlPushBack, or the cast
                        // throws ClassCastException.
                        spb = (SqlPushBack) pb.generate (spb);
                        if (spb instanceof SqlReadPushBack) {
                            // A read step fixes the source attributes from its first location; a
                            // read step with no locations throws NoSuchElementException here.
                            program.sourceInfo = ((SqlReadPushBack)spb).getSourceInfo().getLocations().iterator().next().getAttributes();
                        } else if (spb instanceof SqlWriteTransform) {
                            // The write step supplies the destination and the data models that the
                            // database and file outputs later use for typing.
                            program.destinationInfo = ((SqlWriteTransform)spb).getDestinationInfo();
                            program.dataModels = spb.getDataModel();                            
                        } 
                            
                        // Fallback used only while no read step has set the source: the current
                        // step's database properties become the source info.
                        if (program.sourceInfo == null) {
                            program.sourceInfo = spb.getDatabaseInfo ().getProperties ();
                        }
                        // Statements are keyed by step name; execute later looks up the entry
                        // under the key "write".
                        map.put(spb.getName(), spb.getQuery());                                                                 
                        // After the loop this holds the last generator, which generateCode uses to
                        // tell whether any generator ran.
                        program.lastPBG = pb;  
                        
                        // Tracks the last non-null output model, so a final step without one keeps
                        // the earlier model.
                        if (pb !=null && pb.getOutDataModel()!= null) {
                            lastDataModel = pb.getOutDataModel();
                        } 
                    }
                    // dataModel becomes the last non-null output model seen, or null when
                    // transforms was empty.
                    dataModel = program.lastPBG!=null?lastDataModel:null;
                    program.statements = map;
                    return program;
                }
        });
    }
    
    /**
     * Case-insensitive test for the database type "hive"; a null dbType throws
     * NullPointerException.
     */
    public boolean isHiveDB(String dbType) {
        if (dbType.equalsIgnoreCase("hive")) {
            return true;
        }
        return false;
    }
    
    /**
     * Execute the pushbacks.
     */
    public PushBackResult execute (Iterable<PushBackGenerator> pushBacks,
                                   PushBackProgress progress) {
        // Kept in a field so the anonymous progress callbacks in the output methods can reach it.
        this.progress = progress;
        // Fire the progress event before run the sql.
        progress.onProgress (0);
            
        // Generate the code statements.
        program = generateCode (pushBacks);
            
        // The SQL text goes into history before any output runs, so it is recorded even if the
        // output later fails.
        outputPushbackSqlHistory();
        // Initialize the data store.
        dataStore = new DataStore (program.getDestinationInfo (), context);            
            
        // Only the statement named "write" produces output. Without one the output block is
        // skipped and progress still jumps to 100.
        SqlInsert sqlInsert = (SqlInsert)program.getSqlStatement ().get ("write");
        // Null when there is no write statement; the later branches read dbType only inside the
        // sqlInsert != null guard.
        String dbType = sqlInsert == null ? null : sqlInsert.getTable().getDatabaseType();
        boolean tempTableWritingWasSuccesful = false;
        if (sqlInsert != null && !cancelHandle.isCanceled ()) {
            if (log.isEnabled(Level.INFO)) {
                log.info(((SqlInsert) sqlInsert).getSqlQuery().asSql());
            }

            // A destination of type "sql" is written into a database table. Any other type goes
            // through the temporary-table export when the database supports parallel reads, and
            // otherwise through the row-by-row file output.
            if (program.destinationInfo.getType().equals("sql")) {
                outputPushbackResultIntoDB(sqlInsert);
            } else {
                if (DatabaseHelpers.supportsParallelRead((sqlInsert)
                                .getTable().getDatabaseType())) {
                    if (log.isEnabled(Level.INFO)) {
                        log.info("Output SQL pushback data in temp table");
                    }

                    // Stays empty for every type except BIGSQL and BIGSQL_KNOX, which get an
                    // explicit temporary table name.
                    String sTempTblName = "";

                    if (dbType.equalsIgnoreCase(DBTYPE.BIGSQL.getValue())
                                    || dbType.equalsIgnoreCase(DBTYPE.BIGSQL_KNOX
                                                    .getValue())) {
                        // Generate a specific temporary table name for BigSQL
                        Tuple2<String, String> tpl = getTempTableName(program,
                                        sqlInsert);
                        // Only the table half of the (schema, table) pair is passed on; the export
                        // uses it as its temporary table name.
                        sTempTblName = tpl._2();
                    }

                    // A false result here covers cancellation, a refused export and any logged
                    // error; each of these leads to the file fallback below.
                    tempTableWritingWasSuccesful = outputPushbackResultInTempTable(
                                    sqlInsert, sTempTblName);

                    // Only BIGSQL temporary tables are registered for later cleanup.
                    if (tempTableWritingWasSuccesful
                                    && (dbType.equalsIgnoreCase(
                                                    DBTYPE.BIGSQL.getValue())
                                                    || dbType.equalsIgnoreCase(
                                                                    DBTYPE.BIGSQL_KNOX
                                                                                    .getValue()))) {
                        // Save the returned name of temporary table to be deleted later
                        String execId = context.getExecutionId();
                        AnalyticEngine engine = ServiceRegistrar.get().getServiceOrNull(AnalyticEngine.class);
                        // The engine service is optional. When it knows a root execution, the
                        // table is filed under that id; otherwise it is filed under the current
                        // id.
                        String rootExecId = engine == null ? null : engine.getRootExecution(context.getUser(), execId);
                        execId = rootExecId == null ? execId : rootExecId;
                        PbNotificationHandler.TemporaryTable tempTableInfo = new PbNotificationHandler.TemporaryTable(execId, sTempTblName);
                        // Records the table together with the source connection attributes through
                        // PbNotificationHandler.
                        PbNotificationHandler.logTemporaryTable(tempTableInfo, program.sourceInfo);
                        if (log.isEnabled(Level.INFO)) {
                            log.info("Record temporary table to delete later, execId: " + execId + ", table: " + sTempTblName);
                        }
                    }
                }
                // A cancel during the temp-table export returns null at once, without trying the
                // file output.
                if (cancelHandle.isCanceled ()) {
                    return null;
                }
                // Fallback path, taken when the database has no parallel read or the temp-table
                // write returned false: the query result is streamed into the destination file.
                if (!tempTableWritingWasSuccesful) {
                    outputPushbackResultIntoFile((SqlInsert)sqlInsert);
                }
            }
        }
        // Set the progress to 100
        progress.onProgress (100);
        if (cancelHandle.isCanceled ()) {
            return null;
        }
        
        // Effectively final copy so the anonymous PushBackResult can read the outcome of the
        // temp-table write.
        final boolean finalTempTableWritingWasSuccesful=tempTableWritingWasSuccesful;
        // Creates a PushBackResult to return at the end.
        return new PushBackResult () {
            @Override
            public LocInfo[] getLocations () {
                // Sized for the data location plus the optional data-model location.
                List<LocInfo> locs = new ArrayList<LocInfo>(2);
                String dbType = ((SqlInsert)sqlInsert).getTable().getDatabaseType();
                LocInfo destLocInfo = program.getDestinationInfo ().getDestination();
                // Only file destinations need translating; any other destination, such as a
                // database table, is returned as it is.
                if (destLocInfo instanceof FileLocInfo) {
                    // Temp-table data exists only when the type supports parallel read and the
                    // temp-table write reported success.
                    if (DatabaseHelpers.supportsParallelRead(dbType) && finalTempTableWritingWasSuccesful) {
                        if (log.isEnabled(Level.DEBUG)) {
                            log.debug(" Create HCatLocInfo for temp table " + program.sourceInfo.get("db.tablename"));
                        }
                        
                        LocInfo locInfo = null;
                        // Hive, and every type other than Impala, point at ORC files in the
                        // per-user export folder and are marked as Spark SQL capable when the
                        // location is a SqlLocInfo. Impala points at Parquet files in the same
                        // folder.
                        if(dbType.equalsIgnoreCase(DBTYPE.HIVE.getValue())) {
                            locInfo = buildORCFileLocInfo((SqlInsert)sqlInsert, program);
                            if (locInfo instanceof SqlLocInfo){
                                ((SqlLocInfo)locInfo).canSparkSql(true);
                            }  
                        } else if (dbType.equalsIgnoreCase(DBTYPE.IMPALA.getValue())) {
                            locInfo = buildParquetFileLocInfo((SqlInsert)sqlInsert, program);
                        }else {
                            // Others e.g BigSQL
                            if (log.isEnabled(Level.INFO)) {
                                log.info("Process the ORC temp file for BigSQL.");
                            }
                            
                            locInfo = buildORCFileLocInfo((SqlInsert)sqlInsert, program);
                            if (locInfo instanceof SqlLocInfo){
                                ((SqlLocInfo)locInfo).canSparkSql(true);
                            }
                        }
                        // For intermediate results with spark.hive.compatible set (the default is
                        // true), the temp files are passed straight to the next step. Otherwise
                        // the parallel data store copies them into the destination, and the
                        // destination's file location is returned.
                        if(context.isIntermediate() && Config.getBoolean("spark.hive.compatible", true)) {
                            locs.add(locInfo);
                        } else {
                            // store data in files using the parallel data store
                            if (log.isEnabled(Level.DEBUG)) {
                                log.debug("Store data in mutiple files for temp table");
                            }
                            // Copies the exported files into the destination using the data model
                            // current at this call, including any model taken from temp-table
                            // metadata.
                            dataStore.parallelStoreData(locInfo, dataModel);
                            locs.add(buildFileLocInfo((FileLocInfo)destLocInfo)); 
                        }                         
                    } else {
                        /**
                         * After the create flowout sql pushback, we need to provide back the pushbacked sql
                         * as a new node for the next pushback node, otherwise we will back to the original read loc info
                         * when one of the pushbacks is the flowout.
                         */
                        if(context.isIntermediate()) {
                            // The next step gets a SQL location that carries this insert's query
                            // as db.fallback.sql, instead of re-reading the original source.
                            locs.add(buildSqlLocInfo((SqlInsert)sqlInsert, program));
                        } else {
                            // buildFileLocInfo makes sure the returned file location names a
                            // parser.
                            locs.add(buildFileLocInfo((FileLocInfo)destLocInfo));
                        }
                        
                    }
                } else {
                    locs.add(destLocInfo);
                }
                // Optional second location for an exported data model.
                LocInfo dataModelLocInfo = program.getDestinationInfo ().getDataModelDestination();
                // If user defines the exported data model path.                
                if(dataModelLocInfo instanceof DataModelFileLocInfo) {
                    locs.add(dataModelLocInfo);
                }else if (dataModelLocInfo instanceof FileLocInfo){
                    FileLocInfo locInfo = (FileLocInfo)dataModelLocInfo;
                    // A plain FileLocInfo is rewrapped as a DataModelFileLocInfo with an absolute
                    // path and the same attributes and read properties.
                    locs.add(new DataModelFileLocInfo(locInfo.getPath().asAbsolute(), locInfo.getAttributes(), locInfo.getReadProps()));
                }
                
                return locs.toArray (new LocInfo[locs.size ()]);
            }
            
            @Override
            public DataModel getDataModel () {
                // Returns the field as it is at call time, so it reflects any model computed on
                // the temp-table path.
                return dataModel;
            }

            @Override
            public void close () {
                // Drops the temporary table only if the temp-table write succeeded, and keeps it
                // for Hive, whose results live in the export folder rather than a table.
                if (finalTempTableWritingWasSuccesful) {
                    if (dbType.equalsIgnoreCase("hive")) {
                        // Don't delete the temp table
                    } else {
                        // The drop target is recomputed from the insert and source info, for
                        // example insert table "sales.tmp1" gives schema "sales" and table "tmp1".
                        Tuple2<String, String> tpl = getTempTableName(program, sqlInsert);
                        deleteTempTable(tpl);
                    }
                }
            }            
        };        
    }

    /**
     * Builds an hcatalog read location for the temporary table from its (schema, table) pair,
     * resolved through the read-provider registry for that type and bound to the context user.
     */
    private LocInfo buildParallelReadLocInfo (SqlInsert insertStm, SqlProgram program) {
        Tuple2<String, String> tpl = getTempTableName(program, insertStm);
        
        Map<String, String> props = new HashMap<> (2);
        props.put ("com.ibm.spss.ae.hcatalog.database", tpl._1());
        props.put ("com.ibm.spss.ae.hcatalog.tablename", tpl._2());
        
        ReadData readData = new ReadData.Builder ().setDataModel (dataModel)
            .setAttributes (props)
            .setType ("hcatalog")
            .build ();
        
        DataReadProvider drp = ((DataReadProviderService) ServiceRegistrar.get ().
            getService (DataReadProviderService.class)).getProvider (readData.getType ());
        
        return drp.buildLoc (readData, null, null).withUser (context.getUser ());
    }

    /**
     * Copies the source attributes into a new map before adding the query as db.fallback.sql, so
     * program.sourceInfo stays unchanged for the other builders.
     */
    private LocInfo buildSqlLocInfo (SqlInsert insertStm, SqlProgram program) {
        Map<String, String> props = new HashMap<> (program.sourceInfo);
        props.put ("db.fallback.sql", insertStm.getSqlQuery().asSql());
        
        ReadData readData = new ReadData.Builder ().setDataModel (this.dataModel)
            .setAttributes (props)
            .setType ("sql")
            .build ();
        
        DataReadProvider drp = ((DataReadProviderService) ServiceRegistrar.get ().
            getService (DataReadProviderService.class)).getProvider (readData.getType ());
        
        return drp.buildLoc (readData, null, null).withUser (context.getUser ());
    }
    
    private LocInfo buildORCFileLocInfo (SqlInsert insertStm, SqlProgram program) {
        Map<String, String> props = new HashMap<> (program.sourceInfo);
        // Same folder the export methods write to: the execution's temp location plus
        // "exportfiles-" and the user name.
        Path tempPath = OrchestratorUtils.makeFullTempLocation (context.getContextPath (), context.getExecutionId ());
        tempPath = tempPath.appendPart ("exportfiles-" + context.getUser ().getName ());
        String pathStr = tempPath.asAbsolute().asString();
        // Also exposes the folder as hive.insert.overwrite.directory in the location properties.
        props.put ("hive.insert.overwrite.directory", pathStr);
        return new ORCFileLocInfo (tempPath, props).withUser (context.getUser ());
    }
    
    private LocInfo buildParquetFileLocInfo (SqlInsert insertStm, SqlProgram program) {
        Map<String, String> props = new HashMap<> (program.sourceInfo);
        // Same per-user export folder as the ORC location, but without the overwrite-directory
        // property.
        Path tempPath = OrchestratorUtils.makeFullTempLocation (context.getContextPath (), context.getExecutionId ());
        tempPath = tempPath.appendPart ("exportfiles-" + context.getUser ().getName ());
        return new ParquetFileLocInfo (tempPath, props).withUser (context.getUser ());
    }
    
    
    /**
     * Splits the insert table name at its first dot into (schema, table). For example "sales.tmp1"
     * gives ("sales","tmp1"); "tmp1" with source table "src.orders" gives ("src","tmp1"); "tmp1"
     * with source "orders" gives ("default","tmp1"). For BIGSQL and BIGSQL_KNOX sources, the
     * upper-cased db.username replaces the schema in every case, so "tmp1" with user "etl" gives
     * ("ETL","tmp1").
     */
    private static Tuple2<String, String> getTempTableName (SqlProgram program, SqlInsert insertStm) {
        String dbOriginalName = insertStm.getTable().getName();
        String sourceTableName = program.sourceInfo.get("db.tablename");
        String sourceDBType = program.sourceInfo.get("db.databasetype");
        boolean bIsBigSQL = false;
        if (DBTYPE.BIGSQL.getValue().equals(sourceDBType) || DBTYPE.BIGSQL_KNOX.getValue().equals(sourceDBType)) {
            bIsBigSQL = true;
        }
        String schema = null;
        String table = dbOriginalName;
        int index = dbOriginalName.indexOf('.');
        
        // Only a dot after the first character separates a schema; ".t" keeps schema null and
        // table ".t".
        if (index > 0)  {
            schema = dbOriginalName.substring(0, index);
            table = dbOriginalName.substring(index + 1);
            if (bIsBigSQL) {
                // Always use the current user as temporary table schema for BigSQL
                String bigsqlUser = program.sourceInfo.get("db.username");
                // BIGSQL sources must supply db.username, or toUpperCase throws
                // NullPointerException.
                schema = bigsqlUser.toUpperCase();
            }
        }
        
        if (schema == null) {
            // When the insert table has no schema, the source info must contain db.tablename, or
            // indexOf throws NullPointerException.
            index = sourceTableName.indexOf('.');
            if (index > 0) {
                schema = sourceTableName.substring(0, index);
                if (bIsBigSQL) {
                    // Always use the current user as temporary table schema for BigSQL
                    String bigsqlUser = program.sourceInfo.get("db.username");
                    schema = bigsqlUser.toUpperCase();
                }
            } else {
                if (bIsBigSQL) {
                    // Always use the current user as temporary table schema for BigSQL
                    String bigsqlUser = program.sourceInfo.get("db.username");
                    schema = bigsqlUser.toUpperCase();
                } else {                
                    schema = "default";
                }
            }
        }
        
        return new Tuple2<String, String> (schema, table);
    }
    
    /**
     * A location whose read properties already name a parser is returned unchanged. Otherwise the
     * parser name comes from the "type" attribute, or else from the second element of
     * FileUtils.getNameAndExtension on the last path part. That name is kept only if the IO
     * service can create a parser for it; otherwise the asbf parser class and name are used.
     */
    private FileLocInfo buildFileLocInfo (FileLocInfo locInfo) {                
        Properties props = locInfo.getReadProps (); 
        if (props.get ("parser") == null) {
            String defaultParserClass = "com.qualara.ae.asbfparser.AsbfParser";
            String defaultParserName = "asbf";
            String parserName = locInfo.getAttributes ().get ("type");
            if (parserName == null || parserName.isEmpty()) {
                parserName = FileUtils.getNameAndExtension (locInfo.getPath ().lastPart ())._2();
            }
            if (parserName != null && !parserName.isEmpty ()) {
                IODataService ioService = ServiceRegistrar.get().getService(IODataService.class);
                Parser parser = ioService.createParser (parserName);
                if (parser != null) {
                    defaultParserName = parserName;
                    defaultParserClass = parser.getClass ().getCanonicalName ();
                }
            }
            
            // Parser entry with the class and name keys that the read properties expect.
            Properties config = new Properties ();
            config.setProperty ("class", defaultParserClass);
            config.setProperty ("name", defaultParserName);                        
            // The sequence-file parser also needs a matching decompressor entry in the read
            // properties.
            if (defaultParserClass.equals ("com.qualara.ae.seqparser.SeqParser")) { // Sequence File.                
                Properties decompressor = new Properties ();
                decompressor.put ("name", "seq");
                decompressor.put ("class", "com.qualara.ae.datacompressor.codec.SequenceFileCompressor");
                props.put ("decompressor", decompressor);
            }
            props.put ("parser", config);
             
            // Rebuilt with an absolute path and the updated read properties.
            return new FileLocInfo (locInfo.getPath ().asAbsolute (), locInfo.getAttributes (), props);
            
        }
        
        return locInfo;
    }

    /*
     * Commits the sqls used in the sql pushbacks into the history,
     * one statement per line.
     */
    private void outputPushbackSqlHistory () {
        // One SQL string per program statement; nothing is recorded when there are none.
        List<String> pushbackScripts = program.toSqls();
        if (pushbackScripts != null && pushbackScripts.size() > 0) {
            try {
                StringBuilder sb = new StringBuilder();
                int i = 0;
                for (String sql : pushbackScripts) {
                    // Joins the statements with newlines between them and no trailing newline.
                    if (i > 0) {
                        sb.append("\n");
                    }
                    sb.append(sql);                    
                    i++;
                }
                
                // A run that is already canceled writes no history.
                if (!cancelHandle.isCanceled ()) {
                    // Stored as UTF-8 bytes under the "sql" history kind.
                    context.addHistoryEntry ("sql", new ByteArrayInputStream (sb.toString().getBytes("UTF-8")));
                }
            } catch (Exception e) {
                if (log.isEnabled(Level.WARN)) {
                    log.warn("Unable to commit pushback scripts to history", e);
                }
            }
        }
    }
    
    /**
     * Exports the Hive query result to files. It creates the execution temp folder through the
     * "mapreduce" file system as the context user, then runs a DbToFileOutput plan into the same
     * per-user folder that buildORCFileLocInfo returns.
     */
    private boolean exportHivePushbackResultIntoExternal (SqlInsert sqlInsert,
                                                          Map<String, String> sourceInfo) {
        Path tempFolder = OrchestratorUtils.makeFullTempLocation (context.getContextPath (), 
                                                                  context.getExecutionId ());
        FileSystemProvider fs = ServiceRegistrar.get().getService (NamedFileSystemProvider.class).byName ("mapreduce").getInstance (context.getUser ());
        fs.createFolder (tempFolder, true);        
        Path target = tempFolder.appendPart ("exportfiles-" + context.getUser ().getName ());
        DbToFileOutput orcOutput = new DbToFileOutput (target);
        OutputPlan plan = orcOutput.from (program.sourceInfo,
            sqlInsert.getSqlQuery().asSql ());
        // When the handle refuses the plan, false is returned without running anything, which the
        // temp-table path treats as a failed write.
        if (cancelHandle.setCancelable (plan)) {
            try {
                plan.run (new ProgressCallback () {
                    @Override
                    public void onProgress (float progress) {
                        // Forwards plan progress unchanged to the runner's progress sink.
                        SqlRunner.this.progress.onProgress (progress);
                    }
                });
            } catch (Exception e) {
                if (log.isEnabled(Level.ERROR)) {
                    log.error("Cannot write the data, messsage:" + e.getMessage());
                }
                // Failures are wrapped and rethrown; outputPushbackResultInTempTable catches them,
                // logs them and returns false.
                throw new LocException(SqlMessages.ANALYTIC_EXECUTION_SQL_FAILED, e);
            } finally {
                // Unregistered whether the plan finishes or fails, so a later cancel does not
                // target a finished plan.
                cancelHandle.clearCancelable ();    
            }
            return true;
        }
        return false;
    }
    
    private boolean exportImpalaPushbackResultIntoExternal (
            final SqlInsert sqlInsert, Map<String, String> sourceInfo) {
        String sql = sqlInsert.getSqlQuery().asSql();
        // Ordered queries are not exported to external files
        if (sql.contains("ORDER BY")) {
            return false;
        }
        Path tempFolder = OrchestratorUtils.makeFullTempLocation (context.getContextPath (), 
                                                                  context.getExecutionId ());
        FileSystemProvider fs = ServiceRegistrar.get().getService (NamedFileSystemProvider.class).byName ("mapreduce").getInstance (context.getUser ());
        fs.createFolder (tempFolder, true);        
        Path target = tempFolder.appendPart ("exportfiles-" + context.getUser ().getName ());
        // Same per-user export folder as the Hive variant; buildParquetFileLocInfo points at it.
        DbToFileOutput parquetOutput = new DbToFileOutput (target);
        OutputPlan plan = parquetOutput.from (program.sourceInfo,
            sql);
        if (cancelHandle.setCancelable (plan)) {
            try {
                plan.run (new ProgressCallback () {
                    @Override
                    public void onProgress (float progress) {
                        SqlRunner.this.progress.onProgress (progress);
                    }
                });
            } catch (Exception e) {
                if (log.isEnabled(Level.ERROR)) {
                    log.error("Cannot write the data, messsage:" + e.getMessage());
                }
                throw new LocException(SqlMessages.ANALYTIC_EXECUTION_SQL_FAILED, e);
            } finally {
                cancelHandle.clearCancelable ();    
            }
            return true;
        }
        return false;
    }
    
    /**
     * BIGSQL variant of the export; it also passes the temporary table name to DbToFileOutput.
     */
    private boolean exportBigSQLPushbackResultIntoExternal(final SqlInsert sqlInsert, Map<String, String> sourceInfo, String sTempTblName) 
    {
        Path tempFolder = OrchestratorUtils.makeFullTempLocation (context.getContextPath (), 
                        context.getExecutionId());
        FileSystemProvider fs = ServiceRegistrar.get().getService(NamedFileSystemProvider.class).byName ("mapreduce").getInstance(context.getUser());
        fs.createFolder (tempFolder, true);        
        Path target = tempFolder.appendPart("exportfiles-" + context.getUser().getName());
        
        // The temporary name is the table half from getTempTableName, which close later drops.
        DbToFileOutput orcOutput = new DbToFileOutput (target, sTempTblName);
        
        OutputPlan plan = orcOutput.from (program.sourceInfo,
            sqlInsert.getSqlQuery().asSql());
        if (cancelHandle.setCancelable (plan)) {
            try {
                plan.run (new ProgressCallback() {
                    @Override
                    public void onProgress (float progress) {
                        SqlRunner.this.progress.onProgress(progress);
                    }
                });
            } catch (Exception e) {
                if (log.isEnabled(Level.ERROR)) {
                    log.error("Cannot write the data, messsage:" + e.getMessage());
                }
                throw new LocException(SqlMessages.ANALYTIC_EXECUTION_SQL_FAILED, e);
            } finally {
                cancelHandle.clearCancelable();
            }
            return true;
        }
        
        return false;
    }
    
    
    /**
     * Output the result of pushback to DB.
     */
    private void outputPushbackResultIntoDB (SqlInsert sqlInsert) {
        // When overwriting data in a Hive partitioned table, make sure that
        // the partition columns are the last columns. 
        Map<String, String> attributes = program.destinationInfo.getDestination ().getAttributes ();        
        // The data-model path comes from either location kind and is null when there is none; any
        // other LocInfo type fails the cast.
        LocInfo loc = program.destinationInfo.getDataModelDestination();                
        Path dmLocation = loc instanceof FileLocInfo ? ((FileLocInfo)loc).getPath()
            : loc!=null? ((DataModelFileLocInfo)loc).getPath():null;
        // The "overwrite" attribute is parsed with Boolean.valueOf, so a missing or non-"true"
        // value means no overwrite.
        DatabaseOutput dbOutput = new DatabaseOutput (attributes,
                                                      dmLocation, 
                                                      Boolean.valueOf(
            attributes.get ("overwrite")), context);   
            
        String targetType = attributes.get("db.databasetype");
        // For Hive targets, a partitioned table gets its partition columns moved to the end of the
        // select list. Errors while reading the table description are only logged, and the insert
        // then runs with the original column order.
        if( "hive".equalsIgnoreCase ( targetType ) )
        {
            ConnectionFactory factory = ConnectionFactory.getConnectionFactory( attributes ) ;
            Connection conn = factory.getConnection();
            try {                                                       
                HiveDescUtil.HiveDesc desc = HiveDescUtil.fetchHiveDesc (conn, dbOutput.getTargetTableName())  ;                    
                if( desc.isPartitioned ()) {
                    String[] sPartitions = HiveDescUtil.splitColumns (desc.getPartitions ());
                    if( log.isEnabled( Level.INFO)) {
                        log.info( "Re-position sql columns for Hive partition output table." );
                    }
                    // Reorders the insert's own query object in place, so the asSql call below
                    // already sees the new order.
                    rearrangeColumnsSeq ( sqlInsert.getSqlQuery(), sPartitions);    
                }
            } catch (Exception e) {
                if( log.isEnabled( Level.ERROR )) {
                    log.error( "Met error when getting hive table description: " , e);
                }
            } finally {
                // The connection is released on success and on error.
                factory.release(conn);
            }                
        }

        // The program's data models go along so the output can type the target columns.
        OutputPlan plan = dbOutput.from (program.sourceInfo,
            sqlInsert.getSqlQuery().asSql(), program.dataModels);
        // When the handle refuses the plan, nothing is written and the method returns quietly.
        if (cancelHandle.setCancelable (plan)) {
            try {
                plan.run (new ProgressCallback () {
                    @Override
                    public void onProgress (float progress) {
                        SqlRunner.this.progress.onProgress (progress);
                    }
                });
            } catch (Exception e) {
                if (log.isEnabled(Level.ERROR)) {
                    log.error("Cannot write the data, messsage:" + e.getMessage());
                }
                // Plan failures are wrapped and thrown, so a database output error fails the whole
                // execute call.
                throw new LocException(SqlMessages.ANALYTIC_EXECUTION_SQL_FAILED, e);
            } finally {
                cancelHandle.clearCancelable ();
            }
        }
    }
    
    /**
     * For each partition column in declaration order, moves the selection with that alias to the
     * end of the list, so the partition columns end up last and in order. Example: a,p1,b,p2 with
     * partitions p1,p2 gives a,b,p2,p1 after p1, then a,b,p1,p2. A top selectable whose alias
     * matches is first turned into an ordinary selection.
     */
    private void rearrangeColumnsSeq( SqlQuery sqlQuery, String[] sPartitions)
    {
        for( int i = 0; i < sPartitions.length; i++ )
        {
            String sProcName = sPartitions[ i ];
            
            if( sqlQuery.getTopSelectable () != null && sProcName.equals(sqlQuery.getTopSelectable().getAlias())) {
                sqlQuery.addSelection(sqlQuery.getTopSelectable());
                sqlQuery.setTopSelection(null);
            }
            
            List<Selectable> sels = sqlQuery.getSelection();
            
            // Move the selection of the partition column to the end.
            for (int j = 0; j < sels.size(); j++) {
                if (sProcName.equals(sels.get(j).getAlias())) {
                    // Only the first selection with the alias is moved.
                    sqlQuery.addSelection(sels.remove(j));
                    break;
                }
            }
        }        
    }
    
    /**
     * Drops schema.table through the program's connection factory inside a store transaction.
     * Errors are logged and the scope still returns true, so close does not throw when the drop
     * fails.
     */
    private void deleteTempTable(final Tuple2<String, String> tableInfo) {
        Transaction<Boolean> tx = ServiceRegistrar.get()
            .getService(StoreProvider.class).getTransaction();
        tx.run(new TxScope<Boolean>() {
            @Override
            public Boolean wrap(Store storage) {
                Connection connection = null;
                Statement statement = null;
                try {
                    connection = SqlRunner.this.program.getConnectionFactory ()
                        .getConnection();
                    statement = connection.createStatement();
                    // The combined "schema.table" name is quoted by SqlUtils before it goes into
                    // the DROP statement.
                    String statementStr = "DROP TABLE " + SqlUtils.quotateTableName (tableInfo._1() + "." + 
                        tableInfo._2());
                    if (log.isEnabled(Level.DEBUG)) {
                        log.debug("Executing statement: " + statementStr);
                    }
                    
                    statement.execute(statementStr);
                    if (log.isEnabled(Level.INFO)) {
                        log.info("Executed statement");
                    }
                    return true;
                }  catch (Exception e) {
                    if (log.isEnabled(Level.ERROR)) {
                        log.error("Cannot delete temporary table " + e.getMessage(), e);
                    }                        
                    return true;
                } finally {
                    // The connection is released before the statement is closed, on both success
                    // and failure.
                    SqlRunner.this.program.getConnectionFactory().release(connection);
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (SQLException e) {
                            if (log.isEnabled(Level.DEBUG)) {
                                log.debug("Error on close the statement");
                            }
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Output result of pushback into file.
     */
    private boolean outputPushbackResultIntoFile (final SqlInsert sqlInsert) {
        // An intermediate destination gets no file output and counts as success.
        if (program.destinationInfo.isIntermediate ()) {
            return true;
        }
        final SqlQuery query = sqlInsert.getSqlQuery();
        final String dbType = sqlInsert.getTable().getDatabaseType();
        //Get the persisted storage to open the scoped connection.
        Transaction<Boolean> tx = ServiceRegistrar.get()
            .getService(StoreProvider.class).getTransaction();
        return tx.run(new TxScope<Boolean> () {
            public Boolean wrap(Store storage) {
                Connection connection = null;
                ResultSet rs = null;
                Statement statement = null;
                try {
                    connection = SqlRunner.this.program.getConnectionFactory ()
                        .getConnection ();
                    statement = connection.createStatement();
                    String q = query.asSql ();
                    // Impala queries get a trailing semicolon if they lack one, based on the
                    // primary type SqlQuirks derives from dbType.
                    if ("impala".equals(SqlQuirks.getPrimaryDatabaseType(dbType)) && 
                            !q.endsWith (";")) {
                        // Add ";" to make sure it can run well in impala
                        q = q + ";";
                    }
                    // Run the sql code.
                    if (SqlRunner.this.cancelHandle.setCancelable (new CancelableStatement (statement))) {
                        // The query runs only if the handle accepted the statement; otherwise
                        // nothing is read and true is returned.
                        rs = statement.executeQuery(q);
                        // Checked after the query has run: a null entry among the program's data
                        // models aborts with ANALYTIC_EXECUTION_SQL_FAILED.
                        if (SqlRunner.this.program.dataModels != null && 
                                SqlRunner.this.containsNullDataModel(SqlRunner.this.program.dataModels)) {
                            throw new LocException(SqlMessages.ANALYTIC_EXECUTION_SQL_FAILED);
                        }

                        // Total row count used as the denominator of the reported fraction.
                        final long totalRowCount = ResultSetUtil.getFetchedSize(rs);

                        // Rows are decoded against the dataModel field, with time values adjusted
                        // for this database type.
                        SqlRunner.this.outputPushbackData(rs, dataModel,
                                        TZAdjustarFactory.getTZAdjustar(dbType),
                                        new SqlProgress() {
                            // Progress is only reported when the count jumps by at least 10,000 since the last report
                            long lc = 0L;

                            @Override
                            public void onProgress(long prgs) {
                                // For example, with 50,000 rows progress is reported at rows
                                // 10,000 (0.2), 20,000 (0.4) and so on; rows between these steps
                                // are not reported.
                                if (prgs - 10000 >= lc) {
                                    SqlRunner.this.progress.onProgress((float) prgs / totalRowCount);
                                    lc = prgs;
                                }
                            }
                        });
                    }
                } catch (LocException le) {
                    // LocException passes through unchanged; any other exception is wrapped as
                    // ANALYTIC_EXECUTION_SQL_FAILED.
                    throw le;
                } catch (Exception e) {
                    throw new LocException(SqlMessages.ANALYTIC_EXECUTION_SQL_FAILED, e);
                } finally {                  
                    // Unregisters the statement first, then releases the connection and closes the
                    // result set and statement; close errors are only logged.
                    SqlRunner.this.cancelHandle.clearCancelable ();
                    SqlRunner.this.program.getConnectionFactory().release(connection);
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException e) {
                            if (log.isEnabled(Level.DEBUG)) {
                                log.debug("Error on close the ResultSet");
                            }
                        }
                    }
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (SQLException e) {
                            if (log.isEnabled(Level.DEBUG)) {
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
     * Scans every entry and reports whether any data model is null; an empty collection gives
     * false.
     */
    private boolean containsNullDataModel(Collection<DataModel> dataModels) {
        // True when any of the data models is null
        boolean result = false;
        for (DataModel dataModel : dataModels) {
            if (dataModel == null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Output result of pushback into temporary table.
     * @param sTempTblName is the name of temporary table
     */  
    private boolean outputPushbackResultInTempTable(final SqlInsert sqlInsert,
                                                    final String sTempTblName) {
        // Writes the insert result into a temporary table or export folder, then builds the output
        // data model from the query's result metadata. It returns false on cancellation, a refused
        // registration or any caught exception, which makes execute fall back to the file output.
        // Errors are logged, not thrown.
        Transaction<Boolean> tx = ServiceRegistrar.get()
                        .getService(StoreProvider.class).getTransaction();
        
        return tx.run(new TxScope<Boolean>() {
            public Boolean wrap(Store storage) {
                Connection connection = null;
                Statement statement = null;
                try {
                    connection = SqlRunner.this.program.getConnectionFactory()
                                    .getConnection();
                    statement = connection.createStatement();

                    String dbType = sqlInsert.getTable().getDatabaseType();
                    // Hive, Impala and BIGSQL types are exported through DbToFileOutput; any other
                    // type runs the INSERT directly on this connection.
                    if (dbType.equalsIgnoreCase(DBTYPE.HIVE.getValue())) {
                        if (!exportHivePushbackResultIntoExternal(sqlInsert,
                                                                  SqlRunner.this.program.sourceInfo)) {
                            return false;
                        }
                    } else if (dbType.equalsIgnoreCase(DBTYPE.IMPALA.getValue())) {
                        if (!exportImpalaPushbackResultIntoExternal(sqlInsert, SqlRunner.this.program.sourceInfo)) {
                            return false;
                        }
                    } else if (dbType.equalsIgnoreCase(DBTYPE.BIGSQL.getValue())
                                    || dbType.equalsIgnoreCase(
                                                    DBTYPE.BIGSQL_KNOX.getValue())) {
                        if (!exportBigSQLPushbackResultIntoExternal(sqlInsert, SqlRunner.this.program.sourceInfo, sTempTblName)) {
                            return false;
                        }
                    }
                    else {
                        if (!SqlRunner.this.cancelHandle.setCancelable (new CancelableStatement (statement))) {
                            return false;
                        }
                        try {
                            // The full INSERT statement runs here, not just its query part.
                            String q = sqlInsert.asSql();
                            statement.execute(q);
                        } finally {
                            SqlRunner.this.cancelHandle.clearCancelable ();
                        }
                    }

                    // Metadata phase: the query text is used only to learn the result columns.
                    String sqlQuery = sqlInsert.getSqlQuery().asSql();
                    PreparedStatement prePareStat = null;
                    try {
                        ResultSetMetaData metaData = null;
                        // Hive gets its metadata by executing a copy of the query. Other types
                        // prepare the statement and ask for metadata without running it; JDBC
                        // allows that call to return null, which the null check below handles.
                        if (dbType.equalsIgnoreCase("hive")) {
                            // Set cancelHandler for hive
                            if (!SqlRunner.this.cancelHandle.setCancelable (new CancelableStatement (statement))) {
                                return false;
                            }
                            try {
                                SqlQuery hiveQuery = ((SqlInsert)sqlInsert).getSqlQuery().copy(); 
                                                               
                                if (log.isEnabled (Level.INFO)) {    
                                    log.info ("executeQuery with sql: " + hiveQuery.asSql());
                                }
                                ResultSet rs = statement.executeQuery (hiveQuery.asSql ());
                                metaData = rs.getMetaData();
                            } finally {
                                // Unregistered before the metadata is used, so a later cancel no
                                // longer targets this statement.
                                SqlRunner.this.cancelHandle.clearCancelable ();
                            }
                        } else {           
                            prePareStat = connection
                                            .prepareStatement(sqlQuery);
                            // Set cancelHandler for other dbtype
                            if (!SqlRunner.this.cancelHandle.setCancelable (new CancelableStatement (prePareStat))) {
                                return false;
                            }    
                            try {
                                metaData = prePareStat.getMetaData();
                            } finally  {
                                SqlRunner.this.cancelHandle.clearCancelable ();
                            }
                        }    

                        // A cancel during the metadata phase returns false, which leads execute to
                        // return null.
                        if (!SqlRunner.this.cancelHandle.isCanceled()) {
                            if (metaData != null) {
                                // Replaces the shared dataModel with one built from the column
                                // metadata, the database type and the program's data models.
                                dataModel = DataModelUtil.makeDataModel(metaData,
                                            sqlInsert.getTable()
                                            .getDatabaseType(),
                                            SqlRunner.this.program.dataModels);
                                // The data store keeps this model for the data written later.
                                dataStore.storeDataModel(dataModel);

                            } else {
                                if (log.isEnabled(Level.WARN)) {
                                    log.warn("Compute NULL output data model for following operation: " + sqlQuery);
                                }
                            }
                        } else {
                            return false;
                        }
                    } catch (Exception ex) {
                        // When the metadata cannot be read, the previously generated dataModel is
                        // stored instead. A NullPointerException from that store call is logged
                        // and ignored.
                        if (log.isEnabled(Level.WARN)) {
                            log.warn("Can not compute output data model for following operation: " + sqlQuery, ex);
                        }
                        try {
                            dataStore.storeDataModel(dataModel);
                        } catch (NullPointerException e) {
                            // Workaround for Hive, where getMetaData is not supported
                            if (log.isEnabled(Level.WARN)) {
                                log.warn("Workaround for Hive Method(getMetaData) not supported.");
                            }
                        }
                    } finally {
                        // Only the prepared statement is closed here; the outer statement is
                        // closed in the enclosing finally block.
                        if (prePareStat != null) {
                            try {
                                prePareStat.close();
                            } catch (SQLException e) {
                                if (log.isEnabled(Level.DEBUG)) {
                                    log.debug("Error on close the prePareStat statement");
                                }
                            }
                        }
                    }

                } catch (LocException le) {
                    // Both branches log the failure and return false, so the temp-table path fails
                    // softly into the file fallback.
                    if (log.isEnabled(Level.ERROR)) {
                        log.error("Can not write the data into temporary table: " + le.getMessage());
                    }
                    return false;
                } catch (Exception e) {
                    if (log.isEnabled(Level.ERROR)) {
                        log.error("Cannot write the data into temporary table: " + e.getMessage());
                    }
                    return false;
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
                    // The connection is released after the statement is closed, on every exit
                    // path.
                    SqlRunner.this.program.getConnectionFactory().release(connection);
                }
                return true;
            }
        });
    }

    /**
     * Output the pushed back data.
     */
    private void outputPushbackData (final ResultSet rs,
                                     final DataModel dataMod,
                                     final TZAdjustar tzAdjustar,
                                     final SqlProgress sqlProgress) {

        // Exposes the open ResultSet as one RecordChannel named "sql.data" and passes it to the
        // data store's sequential writer. The ResultSet must stay open until that call returns.
        dataStore.sequentialStoreData(new RecordChannel() {
            @Override
            public String getName() {
                return "sql.data";
            }
            
            @Override
            public RecordIterator getRecordIterator() {
                return new RecordIterator() {
                    // One-row lookahead: hasNext reads and decodes a row ahead of time and next
                    // hands it out.
                    Record current = null;
                    // True means no row is buffered, so the next call must advance the cursor.
                    boolean consumed = true;
                    long readRows=0;
                    
                    @Override
                    public boolean hasNext() {
                        // A cancel ends the iteration as if the rows were exhausted.
                        if (cancelHandle.isCanceled ()) {
                            return false;
                        }
                        try {
                            // Repeated hasNext calls do not advance the cursor while a row is
                            // buffered.
                            if (!consumed) {
                                return true;
                            } else if (rs.next()) {
                                // The row is decoded right away, while the cursor still points at
                                // it.
                                current = formatDBOutput(rs, dataMod, tzAdjustar);
                                consumed = false;
                                
                                return true;
                            } else {
                                return false;
                            }
                        } catch (SQLException e) {
                            if (log.isEnabled(Level.ERROR)) {
                                log.error("SQlException ", e);
                            }
                            // SQL errors during iteration are logged and rethrown as
                            // ANALYTIC_EXECUTION_SQL_FAILED.
                            throw new LocException(SqlMessages.ANALYTIC_EXECUTION_SQL_FAILED, e);
                        }
                    }

                    @Override
                    public Record next() {
                        // Returns null on cancel and at the end of the rows, instead of throwing
                        // NoSuchElementException.
                        if (cancelHandle.isCanceled ()) {
                            return null;
                        }
                        try {
                            if (!consumed) {
                                consumed = true;
                                // Rows are counted when they are handed out, not when they are
                                // read, so the progress count equals the rows delivered.
                                sqlProgress.onProgress(++readRows);
                                return current;
                            }
                            // next without a prior hasNext reads directly, so calling next twice
                            // yields row 1 and then row 2.
                            if (rs.next()) {
                                current = formatDBOutput(rs, dataMod, tzAdjustar);
                                consumed = true;
                                sqlProgress.onProgress(++readRows);
                                return current;
                            } else {
                                return null;
                            }
                        } catch (SQLException e) {                            
                            throw new LocException(SqlMessages.ANALYTIC_EXECUTION_SQL_FAILED, e);
                        }
                    }
                    
                    @Override
                    public float getProgress() {
                        // Progress goes through the SqlProgress callback instead of this method.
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
     * Converts the current row into a Record. JDBC column i (1-based) is paired with data-model
     * field i-1 and read according to that field's storage. Each value checks wasNull, so SQL NULL
     * becomes the typed null value.
     */
    private Record formatDBOutput (final ResultSet rs,
                                   final DataModel dataModel,
                                   final TZAdjustar tzAdjustar) throws SQLException {
        final List<DataVal> fields = new ArrayList<DataVal> ();
        ResultSetMetaData meta = rs.getMetaData ();
        
        // The record width follows the result columns, not the data-model field count.
        final int numFields = meta.getColumnCount ();
        Fields dmFields = dataModel.getFields ();
        for (int index = 1; index <= numFields; index++) {
            // A column with no matching field (null) is read as UNKNOWN, which means as a string.
            Field field = dmFields.getField (index - 1);

            Storage storage = field != null ? field.getStorage () : Storage.UNKNOWN;
            Measure measure = field != null ? field.getMeasure () : null;

            switch (storage) {
                case STRING:
                    String str = rs.getString(index);
                    if (rs.wasNull() == false) {
                        fields.add(new StringVal(str));
                    } else {
                        fields.add(StringVal.makeNull());
                    }
                    break;
                case INT:
                    // FLAG fields are read as booleans and stored as 1 or 0.
                    if (measure == Measure.FLAG) {
                        boolean bval = rs.getBoolean(index);

                        if (rs.wasNull() == false) {
                            fields.add(new IntVal(Boolean.TRUE.equals(bval)
                                ? 1 : 0));
                        } else {
                            fields.add(IntVal.makeNull());
                        }
                    } else {
                        long llong = rs.getLong (index);

                        if (rs.wasNull () == false) {
                            fields.add (new IntVal (llong));
                        } else {
                            fields.add (IntVal.makeNull ());
                        }
                    }
                    break;
                case REAL:
                    // Uses the driver's Number when present and converts it through its string
                    // form, so a BigDecimal 1.10 becomes 1.1. If getObject is null, getDouble
                    // supplies 0.0 and wasNull turns it into a null value.
                    Number ddouble = rs.getObject (index) == null ? Double.valueOf(rs.getDouble (index)) : (Number) rs.getObject (index);
                    if (rs.wasNull () == false) {
                        fields.add (new RealVal (Double.parseDouble (ddouble.toString ())));
                    } else {
                        fields.add (RealVal.makeNull ());
                    }
                    break;
                case DATE:
                    // Read through SqlQuirks with a UTC calendar; the milliseconds are shifted by
                    // adjustDate before DateTimeHelper.convertToCFDate converts them.
                    Date date = SqlQuirks.getDate(tzAdjustar.getDatabaseType(), rs, index, 
                        Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                    if (rs.wasNull () == false) {
                        fields.add (new DateVal (DateTimeHelper
                            .convertToCFDate(Long.valueOf (tzAdjustar.adjustDate (
                                date.getTime ())).doubleValue ())));
                    } else {
                        fields.add (DateVal.makeNull ());
                    }
                    break;
                case TIME:
                    // Times use the general adjust, not adjustDate, and then
                    // convertToCFTimeTimestamp.
                    Time time = SqlQuirks.getTime(tzAdjustar.getDatabaseType(), rs, index, 
                                    Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                    if (rs.wasNull () == false) {
                        fields.add (new TimeVal (DateTimeHelper
                            .convertToCFTimeTimestamp (Long.valueOf (tzAdjustar.adjust (
                                time.getTime ())).doubleValue ())));
                    } else {
                        fields.add (TimeVal.makeNull ());
                    }
                    break;
                case TIMESTAMP:
                    // Timestamps follow the same UTC read, adjust and convert steps as times.
                    Timestamp timestamp = SqlQuirks.getTimestamp(tzAdjustar.getDatabaseType(), rs, index, 
                                    Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                    if (rs.wasNull () == false) {
                        fields.add (new TimestampVal (DateTimeHelper
                            .convertToCFTimeTimestamp (Long.valueOf (tzAdjustar.adjust (
                                timestamp.getTime ())).doubleValue ())));
                    } else {
                        fields.add (TimestampVal.makeNull ());
                    }
                    break;
                case UNKNOWN:
                    // Unknown storage is kept as its string form.
                    String unknown = rs.getString (index);
                    if (rs.wasNull () == false) {
                        fields.add (new StringVal (unknown));
                    } else {
                        fields.add (StringVal.makeNull ());
                    }
                    break;
            }
        }

        // Snapshot record over the collected values: getField takes a 0-based position and
        // getNumFields is the result's column count.
        return new Record () {

            @Override
            public DataVal getField (int pos) {
                return fields.get (pos);
            }

            @Override
            public int getNumFields () {
                return numFields;
            }
            
        };
    }
}
