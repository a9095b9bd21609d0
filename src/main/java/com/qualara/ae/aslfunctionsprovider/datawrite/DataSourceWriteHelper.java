/*
 * Prepares a write of computed data into a named data source and picks the output component that
 * performs it. configure() runs its steps in a fixed order: it reads the data source name from the
 * JSON configuration, checks the user's access, loads the data source attributes and settles the
 * output mode. It then chooses a SQL, HCatalog or file write helper from those attributes, checks
 * the incoming data model against the stored one for appends, and builds the module, component and
 * parameters that getOutputDataComponent() later hands to that helper. When no data model is known
 * up front, a PostWrite action stored under "write" runs the same check and stores the model after
 * execution. Static methods expose data source attribute lookup, project linking and
 * format-to-component mapping to other callers.
 */
package com.qualara.ae.aslfunctionsprovider.datawrite;

import com.qualara.ae.asl.compiler.AslParams;
import com.qualara.ae.asl.compiler.terms.json.JObject;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.aslfunctionsprovider.AslFunctionsProviderMessages;
import com.qualara.ae.aslfunctionsprovider.utils.DataModelHelpers;
import com.qualara.ae.dboutput.util.DataModelUtil;
import com.qualara.ae.dboutput.util.HiveDescUtil;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.PostExecutionActions;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.ae.helpers.db.DBDSHelpers;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.persistence.DataSourcesStore;
import com.qualara.ae.persistence.ProjectsStore;
import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.Transaction;
import com.qualara.ae.persistence.TxScope;
import com.qualara.ae.persistence.data.DataSource;
import com.qualara.ae.persistence.data.Principal;
import com.qualara.ae.persistence.data.Project;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Group;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.ae.security.tokens.AuthenticationToken;
import com.qualara.ae.security.tokens.KerberosAuthenticationToken;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.functional.Tuple3;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.mimetype.MimeType;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A helper class used in as part of dataWrite operations. 
 * Holds all the logic neeeded in order to 
 * return the correct OutputDataComponent
 *
 */
public class DataSourceWriteHelper { 
    /**
     * JSON configuration given at construction; configure() reads "dataSource" and "mode" from it
     * and passes it whole to the chosen write helper.
     */
    private JObject conf;
    
    /**
     * Name of the target data source, set from the configuration at the start of configure() and
     * used by every later lookup and error message.
     */
    String dataSource;
    /**
     * Mode flags: with no "outputMode" attribute and no "mode" in the configuration, replace stays
     * true, so the write is treated as replace and the data model is updated.
     */
    boolean overwrite = false;
    boolean replace = true;
    /**
     * Set by parseConfiguration() for overwrite or replace, or by checkDataModel() when an append
     * finds no stored model; configureDataSource() stores the model only when this is true.
     */
    boolean updateDataModel = false;
    /**
     * Holds the data source's attributes merged with its system attributes, then the "overwrite"
     * flag and an optional Kerberos token; after buildParameters() it is replaced by the write
     * helper's extended attributes.
     */
    Map<String, String> dsAttributes = new HashMap<String, String>();
    
    /**
     * Output module, component and parameters, filled by buildParameters() and consumed by
     * getOutputDataComponent().
     */
    String module;
    String component;
    Parameters parameters;
    
    User user;
    String project;
    String executionId;
    /**
     * Attribute key under which the serialized Kerberos token is handed to the write helper.
     */
    public static final String DB_KRBTOKEN = "db.kerberos.token";
    
    /**
     * Concrete writer chosen by makeWriteHelper(); null until configure() reaches that step, so
     * every getter that delegates to it needs configure() first.
     */
    BaseDataSourceWriteHelper helper;
    
    /**
     * Logger
     */
    private static final Logger log = LogManager.getLogger(DataSourceWriteHelper.class);
    
    /**
     * Creates a new helper; configuration is done separately via configure().
     * @param executionId    The current Execution's id.
     * @param user           The user executing the expression.
     * @param project        The project the written data source is associated with.
     * @param conf           The configuration JObject
     */
    public DataSourceWriteHelper(String executionId, User user, String project, JObject conf) {
        this.executionId = executionId;
        this.user = user;
        this.project = project;
        this.conf = conf;
    }
    
    /**
     * Configures all the necessary stuff for this helper instance.
     * @param inputDataModel The input data model
     * @param compCtx The AslParams
     */
    public void configure(final DataModel inputDataModel, final AslParams compCtx) {
    	// Must come first: the access check, the attribute lookup and the error messages all use
    	// this name.
    	dataSource = conf.getString("dataSource");
    	
        if (log.isEnabled(Level.DEBUG)) {
            log.debug("check user permission");
        }
        // Throws EvaluationException if the data source is missing or the user may not manage it,
        // before any attributes are read.
        hasDataSourceAccess();
        
        if (log.isEnabled(Level.DEBUG)) {
            log.debug("extract DS attributes");
        }
    	extractDSAttributes();
    	
        if (log.isEnabled(Level.DEBUG)) {
            log.debug("parseConfiguration");
        }
    	// Runs before the helper is configured so that the "overwrite" attribute it adds is in the
    	// map the helper receives.
    	parseConfiguration();
    	    	    	
        String strKerberosToken = null;
        // The token is only looked up for database targets whose type DBDSHelpers reports as using
        // Kerberos; other targets get no token attribute.
        if (dsAttributes.containsKey("db.databasetype") && DBDSHelpers.useKerberos(dsAttributes.get("db.databasetype"))) {
            AuthenticationToken authToken = user.getAuthenticationToken();
            // pass the user's serialized Kerberos token on to the DB writer when available
            if (authToken != null && authToken instanceof KerberosAuthenticationToken) {
                KerberosAuthenticationToken token = (KerberosAuthenticationToken)authToken;
                strKerberosToken = token.getSerializedKerberosAuthenticationToken();
                if (strKerberosToken != null)
                    dsAttributes.put(DB_KRBTOKEN, strKerberosToken);
            }
        }
        
    	// The helper class is picked from the attributes, then receives both the configuration and
    	// the attributes built so far, including "overwrite" and any token.
    	makeWriteHelper().configure(conf, dsAttributes);
    	
    	if(inputDataModel != null) {
    	    if (log.isEnabled(Level.DEBUG)) {
                log.debug("checkDataModel");
            }
    	    // In append mode this throws when the input model does not match the stored one, so no
    	    // parameters are built and no actions are registered.
    	    checkDataModel(inputDataModel);
    	}
    	
        if (log.isEnabled(Level.DEBUG)) {
            log.debug("buildParameters");
        }
    	// Asks the helper for its format, maps it through toComponent() and lets the helper build
    	// its parameters with the resulting writer class name.
    	buildParameters(true);
    	
    	// From here on the helper's extended attribute map replaces the one built above;
    	// getDbDestinationAttributes() returns this map.
    	dsAttributes = helper.getExtendedDSAttributes(); 
    	if(inputDataModel != null) {
                if (log.isEnabled(Level.DEBUG)) {
                    log.debug("configureDataSource");
                }
                
                // For a partitioned Hive table this returns false unless overwrite or replace
                // finds a model mismatch; then neither the model update nor the project link in
                // configureDataSource() happens here.
                boolean canSetDM = canSetDsDM(dsAttributes, inputDataModel);
                if (canSetDM) {
                    configureDataSource(inputDataModel);
                }
    	}
    	
    	// without an input data model, check and configure the data source after execution
    	if (inputDataModel == null) {
    	    // PostWrite calls runPostExecutionAction() on this instance, so the helper and mode
    	    // flags set above are reused after execution.
    	    PostExecutionActions postActions = (PostExecutionActions)compCtx.getRef(PostExecutionActions.class);
    	    if (postActions != null)
    	        postActions.setAction("write", new PostWrite(this));
    	}
        // Only the exact string "true" marks a real-time run.
        boolean isRealTime = "true".equals(compCtx.get("realtime"));
        Function1Unit<ExecutionResults> action = null;
        // The helper may supply its own post-execution action for the run type; it is stored under
        // the key "load", beside the "write" action registered above.
        if (helper != null && (action = helper.getPostExecutionAction(isRealTime)) != null){
            PostExecutionActions postActions = (PostExecutionActions)compCtx.getRef(PostExecutionActions.class);
            if (postActions != null) postActions.setAction("load", action);
        }
    }
    
    
    //Returns false when the DM must not be updated (Hive partitioned table)
    private boolean canSetDsDM(Map<String, String> dsAttributes, DataModel inputDataModel) {
        // Only Hive targets are inspected; any other database type, or a data source without
        // "db.databasetype", falls through to true.
        String targetType;
        if (dsAttributes.containsKey("db.databasetype")) {
            targetType =  dsAttributes.get("db.databasetype");
            if ("hive".equalsIgnoreCase(targetType)) {
                // A connection is opened from the data source attributes for the table description
                // and is closed in the finally block whichever way the method returns.
                ConnectionFactory factory = ConnectionFactory.getConnectionFactory(dsAttributes);
                Connection conn = factory.getConnection();
                try {
                    HiveDescUtil.HiveDesc desc = HiveDescUtil.fetchHiveDesc(conn, dsAttributes.get("db.tablename"));
                    if (desc.isPartitioned()) { //Don't update the DM for HivePartition datasource.
                        if (overwrite || replace) {
                            Collection<DataModel> dms = new ArrayList<DataModel>();
                            dms.add(inputDataModel);
                                
                            // Example: a partitioned table with columns (a string, b integer) in
                            // overwrite mode and an input model (a string, c integer) reports a
                            // mismatch, so this returns true and the model is rewritten; a
                            // matching input returns false.
                            boolean bPartitionOverwriteDmMismatch = partitionOverwriteDatamodelMismatch(dms, conn, dsAttributes.get("db.tablename"));
                            if(bPartitionOverwriteDmMismatch) {
                                if (log.isEnabled(Level.INFO)) {
                                    log.info("Write to Hive partition table, overwrite mode, datamodel mismatch.");
                                }
                                return true;
                            }
                        }
                        if (log.isEnabled(Level.DEBUG)) {
                            log.debug("Don't update DataModel for HivePartition datasource.");
                        }
                        return false;
                    }
                    
                    // Unpartitioned Hive tables have their model updated like any other target.
                    return true;
                } catch (Exception e) {
                    if (log.isEnabled(Level.WARN)) {
                        log.warn("Met error when getting hive table description: {}", e.getMessage());
                    }
                    // A failure to describe the table does not block the update; it is handled as
                    // for an unpartitioned table.
                    return true;
                } finally {
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (SQLException e) {
                            if (log.isEnabled(Level.DEBUG)) {
                                log.debug("Error on close the Connection", e);
                            }
                        }
                    }
                }
            }

        }
        
        return true;
    }
    
    
    /**
     * Compares the input model with the target table's columns and returns true when they differ:
     * when either model is unknown, the field counts differ, a stored column name is absent from
     * the input, or a same-named field has another storage type. Field order is ignored, so (a, b)
     * against (b, a) with equal storages returns false.
     */
    private boolean partitionOverwriteDatamodelMismatch(Collection<DataModel> dataModels, Connection dstConn, String targetTable) {
        DataModel newDataModel = null;
        // Only the last model in the collection is kept; canSetDsDM() passes a single-element
        // collection.
        for (Iterator<DataModel> iterator = dataModels.iterator(); iterator.hasNext();) {
            newDataModel = (DataModel) iterator.next();
        }
        
        DataModel existingDataModel = null;
        Statement stat = null;
        ResultSet rs = null;
        ResultSetMetaData meta = null;
        
        try {
            stat = dstConn.createStatement();
            // The query is used only for its result set metadata, from which a Hive data model is
            // built; no rows are read.
            rs = stat.executeQuery("select * from " + targetTable);
            meta = rs.getMetaData();
            existingDataModel = DataModelUtil.makeDataModel(meta, "hive", null);
        } catch (SQLException e) {
            if (log.isEnabled(Level.ERROR)) {
                log.error("Error to get the Hive table data model", e);
            }
        } finally {
            if( rs != null ) {
                try {
                    rs.close();
                } catch(SQLException e) {
                    if (log.isEnabled(Level.DEBUG)) {
                        log.debug("Error on close the ResultSet", e);
                    }
                }
            }
            
            if( stat != null ) {
                try {
                    stat.close();
                } catch(SQLException e) {
                    if (log.isEnabled(Level.DEBUG)) {
                        log.debug("Error on close the Statement", e);
                    }
                }
            }
        }

        
        // A failed metadata read leaves existingDataModel null and counts as a mismatch.
        if(newDataModel == null || existingDataModel == null ) {
            return true;
        }
        
        Fields newFields = newDataModel.getFields();
        Fields oldFields = existingDataModel.getFields();
        
        int nrFields = oldFields.getNumberOfFields();
        if (newFields.getNumberOfFields() != nrFields)
            return true;

        for (int f=0;f<nrFields;f++) {
            Field oldField = oldFields.getField(f);
            String oldFieldName = oldField.getName();
            boolean bThisFieldOkay = false;
            for (int i=0;i<newFields.getNumberOfFields();i++) {
                Field newField = newFields.getField(i);
                String newFieldName = newField.getName();
                // Field names are matched exactly and case-sensitively.
                if (!oldFieldName.equals(newFieldName)) continue;
                if (oldField.getStorage() != newField.getStorage())
                    return true;
                bThisFieldOkay = true;
                break;
            }
            if (!bThisFieldOkay)
                return true;
        }
        return false;
    }
    
    /**
     * Call post execution action to get output DM.
     * @param t ExecutionResults
     */
    public void runPostExecutionAction(ExecutionResults t) {
        // This runs after execution when configure() had no input data model. The model taken from
        // the results goes through the same append check before it is stored; a refusal takes back
        // what the run wrote.
        DataModel dataModel = helper.getDataModelPostExecution(t);
        try {
            checkDataModel(dataModel);
        } catch (EvaluationException e) {
            helper.discardWritten();
            throw e;
        }
        // The stored model is only replaced when updateDataModel is set; the project link is made
        // either way.
        configureDataSource(dataModel);
    }
    
    /*
     * User has access to dataSource if:
     * 1) The user has manageAnyDatasource permission.
     * 2) The DataSource is public
     * 3) The user has manageDatasource permission and is an author of the DataSource
     * 4) The user has manageDatasource permission and a group that the user belongs to is an author of the DataSource
     */
    private void hasDataSourceAccess() {
        // The store is opened for the user's consumer, and the whole decision runs inside one
        // transaction.
        StoreProvider storage = ServiceRegistrar.get().getService(StoreProvider.class).createForConsumer(new Consumer(user.getConsumer().getName()));
        Transaction<Boolean> tx = storage.getTransaction();

        Boolean hasAccess = tx.run(new TxScope<Boolean>() {
            @Override
            public Boolean wrap(Store store) {
                DataSourcesStore dStore = store.getDataSourceStore();
                DataSource ds = dStore.getDataSource(dataSource);
                // A missing data source fails the check even for users who may manage any data
                // source.
                if(ds == null) return false;
                else if(user.getPermissions().implies(Permissions.of(PermissionsDef.MANAGE_ANY_DATASOURCE))) return true;
                else if(ds.isPublic()) return true;
                else if(user.getPermissions().implies(Permissions.of(PermissionsDef.MANAGE_DATASOURCE))) {
                    Collection<Principal> authors = dStore.getDataSourceAuthors(dataSource);
                    // Authorship is tested by equality with a USER principal built from the user's
                    // name, then with a GROUP principal for each of the user's groups.
                    if(authors.contains(new Principal(user.getName(), Principal.Type.USER))) {
                        return true;
                    }
                    
                    for(Group group : user.getGroups()) {
                        if(authors.contains(new Principal(group.getName(), Principal.Type.GROUP))) {
                            return true;
                        }
                    }
                }
                return false;
            }
            
        });
        
        // A denial and a missing data source report the same invalid-data-source message.
        if(!hasAccess) {
            throw new EvaluationException(new LocMsg(AslFunctionsProviderMessages.WRITE_DATA_SOURCE_INVALID_DATASOURCE, dataSource));
        }
    }
    
    
    /**
     * Loads the attributes for the user's consumer; a failed lookup yields null and the
     * invalid-data-source error.
     */
    private void extractDSAttributes() {
        // TODO: How we handle conversion exceptions? In case the user provides an invalid dataSource name.
        dsAttributes = getDataSourceAttributes(dataSource, user.getConsumer().getName());
        
        if (dsAttributes == null)
            throw new EvaluationException(new LocMsg(AslFunctionsProviderMessages.WRITE_DATA_SOURCE_INVALID_DATASOURCE, dataSource));
        // Boolean.parseBoolean accepts "true" in any letter case; any other value, including a
        // missing one, stops the write.
        if (!Boolean.parseBoolean(dsAttributes.get("writable")))
            throw new EvaluationException(new LocMsg(AslFunctionsProviderMessages.WRITE_DATA_SOURCE_NOT_CONFIGURED_FOR_WRITE, dataSource));
        
        
    }
    
    
    /**
     * Example: outputMode "overwrite" with configuration mode "append" leaves both flags false, so
     * checkDataModel() compares models and updateDataModel stays false unless that check finds no
     * stored model.
     */
    private void parseConfiguration() {
        // see if the data source's output mode is STRICTLY overwrite or replace; any other value means the data model is checked
        String mode = dsAttributes.get("outputMode");
        if (mode != null) {
            // An outputMode of "append" or any unknown value clears both flags.
            overwrite = mode.equalsIgnoreCase("overwrite");
            replace = mode.equalsIgnoreCase("replace");
        }
        
        // a mode in the JSON must be overwrite, append or replace and takes precedence
        mode = conf.getString("mode");
        if (mode != null) {
            if (mode.equalsIgnoreCase("overwrite") || mode.equalsIgnoreCase("append") || mode.equalsIgnoreCase("replace")) {
                overwrite = mode.equalsIgnoreCase("overwrite");
                replace = mode.equalsIgnoreCase("replace");
            }
            else {
                if (log.isEnabled(Level.ERROR)) {
                    log.error("invalid mode parameter for write: "+mode);     
                }
                // Any other configuration mode stops configure() before a write helper is created.
                throw new EvaluationException(new LocMsg(AslFunctionsProviderMessages.WRITE_DATA_SOURCE_INVALID_MODE, dataSource));              
            }
        }
        if (log.isEnabled(Level.DEBUG)) {
            log.debug("DS is overwrite: "+overwrite+", DS is replace: "+replace);
        }
        // update the datamodel for the destination if the mode is overwrite or replace
        if (overwrite || replace)
            updateDataModel = true;
        
    	// The helper sees one "overwrite" flag that is "true" for both overwrite and replace.
    	dsAttributes.put("overwrite", Boolean.toString(overwrite || replace));
    }
    
    /**
     * A database type takes priority over an HCatalog table name, and anything with neither is
     * written as a file; the helper field is set here as well as returned.
     */
    private BaseDataSourceWriteHelper makeWriteHelper() {
    	if (dsAttributes.containsKey("db.databasetype")) {
        	helper = new SqlDataSourceWriteHelper(executionId, user);
        } else if(dsAttributes.containsKey("com.ibm.spss.ae.hcatalog.tablename")) {
        	helper = new HcatalogDataSourceWriteHelper(executionId, user, project);
        } else {
        	helper = new FileDataSourceWriteHelper(executionId, user, project);
        }
        return helper;
    }

    
    /**
     * A null model throws in every mode; only append mode goes on to compare against the stored
     * model.
     */
    private void checkDataModel(DataModel newDataModel) {
    	
        // find the existing data model for the data source. If it exists make sure that it is compatible
        // with the DataModel that is being passed in
        if(newDataModel == null) {
            if (log.isEnabled(Level.ERROR)) {
                log.error("error checking new data model, no data model provided");
            }
            throw new EvaluationException(new LocMsg(AslFunctionsProviderMessages.WRITE_DATA_SOURCE_INTERNAL, dataSource));
        }

        // only do the checking in the append case
        if (!overwrite && !replace) {
            try {
            	DataModel existingDataModel = null;
                try {
                    // A failed lookup is logged and treated like a missing model, so the append
                    // goes ahead and the input model will be stored.
                    existingDataModel = DataModelHelpers.getDataModel(dataSource, user);
                }
                catch(Exception ex) {
                    if (log.isEnabled(Level.ERROR)) {
                        log.error("error obtaining existing data model for data source "+dataSource, ex);
                    }
                }
                
                // existing data model does not exist
                if (existingDataModel==null || existingDataModel.getFields().getNumberOfFields()==0) {
                    updateDataModel = true;
                }
                else {
                    // data model exists, need to check compatibility with it
                    Fields newFields = newDataModel.getFields();
                    Fields oldFields = existingDataModel.getFields();
                    int nrFields = oldFields.getNumberOfFields();
                    // Example: stored (id integer, name string) against input (id integer, name
                    // string, age integer) fails here, reporting 3 and 2.
                    if (newFields.getNumberOfFields() != nrFields)
                        throw new EvaluationException(new LocMsg(AslFunctionsProviderMessages.APPEND_DATA_MODEL_MISMATCH_NR_FIELDS, ""+newFields.getNumberOfFields(), ""+oldFields.getNumberOfFields()));

                    for (int f=0;f<nrFields;f++) {
                        Field oldField = oldFields.getField(f);
                        String oldFieldName = oldField.getName();
                        boolean bThisFieldOkay = false;
                        for (int i=0;i<newFields.getNumberOfFields();i++) {
                            Field newField = newFields.getField(i);
                            String newFieldName = newField.getName();
                            if (!oldFieldName.equals(newFieldName)) continue;
                            // Same name with different storage, such as stored id integer and
                            // input id string, fails with both names and storage types in the
                            // message.
                            if (oldField.getStorage() != newField.getStorage())
                                throw new EvaluationException(new LocMsg(AslFunctionsProviderMessages.APPEND_DATA_MODEL_MISMATCH_FIELD_TYPE, newField.getName(), newField.getStorage().name(),
                                                                         oldField.getName(), oldField.getStorage().name()));
                            bThisFieldOkay = true;
                            break;
                        }
                        // A stored field with no same-named input field fails, and the message
                        // reports that stored field.
                        if (!bThisFieldOkay)
                            throw new EvaluationException(new LocMsg(AslFunctionsProviderMessages.APPEND_DATA_MODEL_MISMATCH_FIELD_TYPE, oldField.getName(), oldField.getStorage().name(),
                                                                     oldField.getName(), oldField.getStorage().name()));
                    }
                }
            }
            catch(Exception ex) {
                if (log.isEnabled(Level.ERROR)) {
                    log.error("error checking data model", ex);
                }
                // Evaluation errors keep their own message; any other exception is wrapped as an
                // internal write error with its cause attached.
                if (ex instanceof EvaluationException)
                    throw ex;
                else
                    throw new EvaluationException(new LocMsg(AslFunctionsProviderMessages.WRITE_DATA_SOURCE_INTERNAL, dataSource), ex);     
            }
        }
    }

    
    /**
     * The flag is passed straight to the helper; configure() passes true.
     */
    private void buildParameters(boolean computeOutputDataModel) { 
        Tuple3<String, String, String> triple = toComponent(getFormat());
        module = triple._1();
        component = triple._2();
        parameters = helper.buildParameters(computeOutputDataModel, triple._3());
    }

	/**
	 * Maps a write helper's format string to module, component and writer class name. Checks run
	 * in order and most use substring matching, so a format containing "csv" gets the CSV writer
	 * before later checks are tried; "sql" formats, the geo JSON formats and "hcatalog" get no
	 * writer class. The Hadoop sequence file MIME type and "hcatalog" must match exactly, and an
	 * unmatched format returns null.
	 */
	public static Tuple3<String, String, String> toComponent(String format) {
		if (format.contains("csv"))
			return new Tuple3<String, String, String>("datawrite", "datawrite", getWriterByName("csv"));
        else if (format.contains("asbf"))
			return new Tuple3<String, String, String>("datawrite", "datawrite", getWriterByName("asbf"));
        else if (format.contains("/json"))
			return new Tuple3<String, String, String>("datawrite", "datawrite", getWriterByName("json"));
        else if (format.contains("sql"))
        	return new Tuple3<String, String, String>("dbwriter", "dbwriter", null);
        else if (format.contains("sav"))
			return new Tuple3<String, String, String>("datawrite", "datawrite", getWriterByName("sav"));
        else if (format.contains("/unjson") || format.contains("/enjson") || format.contains("/geojson"))
        	return new Tuple3<String, String, String>("geowriter", "geowriter", null);
        else if (format.equals(MimeType.APPLICATION_VND_HADOOP_SEQUENCE_FILE.getMimeType()))
        	return new Tuple3<String, String, String>("datawrite", "datawrite", getWriterByName("seq"));
        else if (format.equals("hcatalog"))
        	return new Tuple3<String, String, String>("hcatalogwrite", "hcatalogwrite", null);
		return null;
    }
    
    @SuppressWarnings("serial")
    private void configureDataSource(DataModel inputDataModel) {
        // With no model, or when the mode and the append check left updateDataModel false, the
        // stored model is kept.
        if (updateDataModel && inputDataModel != null) {
            if (log.isEnabled(Level.DEBUG)) {
                log.debug("Before setDataModelXML");
            }
            setDataModelXML(dataSource, inputDataModel);  
            if (log.isEnabled(Level.DEBUG)) {
                log.debug("After setDataModelXML");
            }
        }
        // The data source is linked to the project in both cases; an existing link is left as it
        // is.
        associateDSWithProject(dataSource, project);
    } 
    
    /**
     * Gives the canonical name of a given writer (by alias)
     * @param writerName the alias of the writer
     
     * @return the corresponding name
     */
    private static String getWriterByName(String writerName) {
    	// A writer is created only to read its class name, which becomes the canonical name placed
    	// in the parameters.
    	Writer w = ServiceRegistrar.get().getService(IODataService.class).createWriter(writerName);
    	return w.getClass().getName();
    }
    
    public Map<String, String> getDbDestinationAttributes() {
        // Before configure() this is the empty map created with the field; afterwards it is the
        // helper's extended attributes.
        return dsAttributes;
    }
    
    /**
     * Reads attributes in a transaction for the given consumer and merges in the system
     * attributes, whose values win for keys present in both. Any failure, such as an unknown name,
     * is logged and yields null.
     */
    public static Map<String, String> getDataSourceAttributes(final String dsName, final String consumer) {
        StoreProvider storage = ServiceRegistrar.get().getService(StoreProvider.class).createForConsumer(new Consumer(consumer));
        Transaction<Map<String, String>> tx = storage.getTransaction();
        return tx.run(new TxScope<Map<String, String>>()
        {
            @Override
            public Map<String, String> wrap(Store store) {
                DataSourcesStore dStorage = store.getDataSourceStore();
                try {
                    DataSource currentDS = dStorage.getDataSource(dsName);
                    Map<String, String> attributes = currentDS.getAttributes();
                    attributes.putAll(currentDS.getSystemAttributes());
                    return attributes;
                }
                catch(Exception e) {
                    if (log.isEnabled(Level.ERROR)) {
                        log.error("Cannot get the attibutes of "+dsName+" data source.", e);      
                    }
                    return null;
                }
            }
        });
    }
    
    private void associateDSWithProject(String dsName, String projectName) {
        associateDSWithProject(dsName, projectName, user);
    }
    
    /**
     * Links the data source to the project unless one of its projects already has that exact name.
     * Link failures are logged, not rethrown, and this method does not use the transaction's
     * boolean result.
     */
    public static void associateDSWithProject(final String dsName, final String projectName, final User user) {
        StoreProvider storage = ServiceRegistrar.get().getService(StoreProvider.class).createForConsumer(user.getConsumer());
        Transaction<Boolean> tx = storage.getTransaction();
        tx.run(new TxScope<Boolean>()
        {
            @Override
            public Boolean wrap(Store store) {
                DataSourcesStore dStorage = store.getDataSourceStore();
                Collection<Project> currentDSProjects = dStorage.getDataSourceProjects(dsName);
                for (Project project : currentDSProjects) {
                    if (project.getName().equals(projectName))
                        return true;
                }
                ProjectsStore pStorage = store.getProjectStore();
                try {
                    pStorage.linkDataSource(projectName, dsName);
                }
                catch(Exception e) {
                    if (log.isEnabled(Level.ERROR)) {
                        log.error("Cannot associate dataSource with project." + e.getMessage());
                    }
                    return false;
                }
                return true;
            }
        });
    }

    public OutputDataComponent getOutputDataComponent(boolean isRealTime) {
          // Valid only after configure(): module, component and parameters come from
          // buildParameters(), and the helper from makeWriteHelper().
          return helper.getOutputDataComponent(module, component, parameters, isRealTime);
    }

    public Path getDestination() {
        return helper.getDestination();
    }
    
    public String getFormat() {
        return helper.getFormat();
    }
    
    /**
     * Sets the data model on a data source.
     * @param dsName       The name of the datasource.
     * @param dataModel    The filed info for the data model.
     */
    public void setDataModelXML(String dsName, DataModel dataModel) {
        try {
            if (log.isEnabled(Level.DEBUG)) {
                log.debug("Before setting the datamodel on " + dsName + " data source");
            }
            // The model is stored in its XML form; a localized failure is rethrown as
            // EvaluationException carrying the same message.
            DataModelHelpers.setDataModel(dsName, user, dataModel.toXmlString());
            if (log.isEnabled(Level.DEBUG)) {
                log.debug("After setting the datamodel on " + dsName + " data source");
            }
        } catch (LocException e) {
            throw new EvaluationException(e.getLocMsg());
        }
    }
    
    /**
     * Post-execution callback registered by configure() when no input model was known; it keeps
     * the configured instance so that the check and the model update use the same mode and data
     * source.
     */
    private static class PostWrite implements Function1Unit<ExecutionResults> {
        DataSourceWriteHelper helper;
        
        public PostWrite(DataSourceWriteHelper helper) {
            this.helper = helper;
        }

        @Override
        public void apply(ExecutionResults t) {
            helper.runPostExecutionAction(t);
        }
        
    }
}
