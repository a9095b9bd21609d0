/*
 * Prepares a JDBC data source write and turns its settings into writer parameters. configure
 * decrypts the password, fills in default sizes, detects Hive or Impala, injects the JDBC settings
 * and may drop the target table. buildParameters then merges the expected keys from the JSON
 * configuration and from the attribute map, the latter nested under dataDestination. For Hive or
 * Impala outside real time, getOutputDataComponent instead sends rows to a text file in the
 * execution temp location and records it in tempPath. The action from getPostExecutionAction loads
 * that file into the table, so the component must be built before the action runs.
 */
package com.qualara.ae.aslfunctionsprovider.datawrite;

import com.qualara.ae.asl.compiler.AslParams;
import com.qualara.ae.asl.compiler.AslParamsScope;
import com.qualara.ae.asl.compiler.terms.json.JArray;
import com.qualara.ae.asl.compiler.terms.json.JObject;
import com.qualara.ae.asl.compiler.terms.json.JValue;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.aslfunctionsprovider.dataread.DataReadConfigurationHelper;
import com.qualara.ae.aslfunctionsprovider.utils.DbWriterExpectedParams;
import com.qualara.ae.dboutput.DatabaseOutput;
import com.qualara.ae.dboutput.writer.HiveTextWriter;
import com.qualara.ae.encryption.provider.EncryptionProvider;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.filesystem.FileSystemAuth;
import com.qualara.ae.filesystem.FileSystemMeta;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.helpers.db.DBDSHelpers;
import com.qualara.ae.helpers.db.DBStoreOperation;
import com.qualara.ae.helpers.db.DBStoreUtils;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.aslafconversions.AslAfConvert;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SqlDataSourceWriteHelper extends BaseDataSourceWriteHelper {
    private static final Logger log = LogManager.getLogger(SqlDataSourceWriteHelper.class);
    String executionId;
    User user;
    JObject conf;
    Map<String, String> dsAttributes;
    /**
     * Set once by setDbAttributes; together with a non-realtime job, these flags select the
     * temp-file path in getOutputDataComponent and getPostExecutionAction.
     */
    boolean isHive = false;
    boolean isImpala = false;
    /**
     * Written by getOutputDataComponent on the Hive/Impala path and read by the post-execution
     * action; it stays null until that component has been built.
     */
    Path tempPath = null;


    public SqlDataSourceWriteHelper(String executionId, User user) {
        this.executionId = executionId;
        this.user = user;
    }

    @Override
    public void configure(JObject conf, Map<String, String> dsAttributes) {
        this.conf = conf;
        this.dsAttributes = dsAttributes;
        // The order matters: the password is decrypted and the defaults are set before the JDBC
        // settings are injected and before prepareDbResources builds a DBStoreOperation from the
        // same map.
        setDbAttributes();
        DataReadConfigurationHelper.injectJDBCConfiguration(this.dsAttributes);
        prepareDbResources();
    }
    @Override
    public Map<String,String> getExtendedDSAttributes(){
        // Returns the live map, not a copy, already rewritten by configure and buildParameters
        // (decrypted password, batch size, string size, primary keys).
        return dsAttributes;
    }

    /**
     * A data source keeps its db.password as the registered EncryptionProvider's encryptAsBase64
     * of the password; the writes and the reads of the data source take it back here.
     */
    public static void decryptPassword(Map<String, String> dsAttributes) {
        // The value is replaced in place with the UTF-8 text of the decrypted bytes; if decryption
        // throws, the error is logged and the stored value is left as it was.
        if(dsAttributes.containsKey("db.password")){
            String attribute = dsAttributes.get("db.password");

            EncryptionProvider crypto = ServiceRegistrar.get().getService(EncryptionProvider.class);
            try {
                dsAttributes.put("db.password",new String(crypto.decrypt(attribute), "UTF-8"));
            } catch (Exception e) {
                if(log.isEnabled(Level.ERROR)) {
                    log.error("Failed to decrypt db.password",e);
                }
            }
        }
    }

    private void setDbAttributes(){
        decryptPassword(this.dsAttributes);

        if(this.dsAttributes.containsKey("db.stringsize")) {
            String stringSizeOfAttribute = this.dsAttributes.get("db.stringsize");
            // Only a present but empty db.stringsize is replaced by the db.string.size setting, or
            // 255 when that is unset; a missing key or a set value is kept.
            if(stringSizeOfAttribute!=null && stringSizeOfAttribute.length()==0) {
                String defaultSizeOfString = Config.getString("db.string.size", "255");
                this.dsAttributes.put("db.stringsize", defaultSizeOfString);
            }
        }

        if(this.dsAttributes.containsKey("db.databasetype")) {
            // Both checks ignore case; a type that matches neither leaves both flags false, and
            // the plain SQL path is used.
            if("hive".equalsIgnoreCase(this.dsAttributes.get("db.databasetype"))) {
                this.isHive = true;
            } else if(DBStoreUtils.DBTYPE.IMPALA.getValue().equalsIgnoreCase(this.dsAttributes.get("db.databasetype"))) {
                this.isImpala = true;
            }
        }

        // The batch size always comes from db.writer.batch.size (1000 by default), replacing any
        // value the data source carried.
        String batchSize = Config.getString("db.writer.batch.size", "1000");
        this.dsAttributes.put("db.batchsize", batchSize);
    }

    private void prepareDbResources() {
        DBStoreOperation dbStoreOperation = new DBStoreOperation(dsAttributes);

        // With overwrite set, the table is dropped unless this is a Hive target and the realtime
        // ASL parameter is anything but "true". Any exception here is ignored, so configure
        // completes even when the drop fails.
        if(Boolean.parseBoolean(dsAttributes.get("overwrite")) == true){
            try {
                String realtime = ((AslParams) AslParamsScope.get().getValue()).get("realtime");
                if(isHive && !"true".equals(realtime)) {
                    if(this.log.isEnabled(Level.DEBUG)) {
                        this.log.debug("Write to Hive DataSource, not drop the existed table.");
                    }
                } else {
                    dbStoreOperation.dropTable();
                }
            } catch (Exception e) {
                //failed to drop table
            }
        }
    }

    @Override
    public String getFormat() {
        return "sql";
    }

    @Override
    public Parameters buildParameters(boolean computeOutputDataModel, String writer) {
        // Expected keys from the JSON configuration come first, then the dataDestination struct,
        // then an overwrite flag that is false when the attribute is missing.
        Iterator<ParamValue> dbParams = toDbWriteStructParams(new JValue(conf), dsAttributes).iterator();
        List<ParamValue> params = new ArrayList<ParamValue>();
        while (dbParams.hasNext()) {
            params.add(dbParams.next());
        }

        params.add(new Parameter("overwrite",new BoolParamValue(Boolean.parseBoolean(dsAttributes.get("overwrite")))));

        return new Parameters(AslAfConvert.toParameters(params));
    }

    private Iterable<ParamValue> toDbWriteStructParams(JValue jValue, Map<String, String> dsAttributes){

        // -1 marks an unset limit, so a maximum_string_length of 0 still overrides db.stringsize.
        int maxStringLength = -1;
        List<String> keyFields = new ArrayList<String>();
        JObject metadata = this.conf.getObject("metadata");
        if (metadata != null) {
            Integer i = metadata.getInt("maximum_string_length");
            if (i != null) {
                maxStringLength = i;
            }
            JArray keys = metadata.getArray("key_fields");
            if (keys != null) {
                for (int k = 0; k < keys.getSize(); k++) {
                    keyFields.add(keys.getString(k));
                }
            }
        }
        if(maxStringLength >= 0) {
            dsAttributes.put("db.stringsize",""+maxStringLength);
        }
        // Key fields are joined with commas into db.primarykeys, e.g. [id, region] gives
        // "id,region"; with no key fields the existing attribute is kept.
        if(keyFields.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < keyFields.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(keyFields.get(i));
            }
            dsAttributes.put("db.primarykeys",sb.toString());
        }


        List<ParamValue> params = new ArrayList<ParamValue>();
        JObject json = jValue.getJObject();

        if(json!=null) {
            for (String name : json.getFields()) {
                // Only configuration fields named in DbWriterExpectedParams become top-level
                // parameters; all others are ignored.
                if(DbWriterExpectedParams.expectedParamsSet.contains(name)) {
                    ParamValue paramValue = extractValue(name, json);
                    if(paramValue!=null) {
                        params.add(new Parameter(name, paramValue));
                    }
                }
            }
        }
        List<Parameter> paramsOfDSAttributs = new ArrayList<Parameter>();
        for(Map.Entry<String,String> entry : dsAttributes.entrySet()) {
            Object attributeName = entry.getKey();
            if(DbWriterExpectedParams.expectedParamsSet.contains(attributeName)) {
                Object attributeValue = entry.getValue();
                // An empty db.primarykeys is left out of the struct; every other expected
                // attribute is copied as a string, including the values written just above.
                if(attributeName != null && attributeName.equals("db.primarykeys") && (attributeValue != null) && ((String)attributeValue).length() == 0) {
                    continue;
                }
                paramsOfDSAttributs.add(new Parameter((String)attributeName, new StringParamValue((String)attributeValue)));
            }
        }

        // The Kerberos token is added whenever the database type uses Kerberos, whether or not it
        // is an expected key.
        if(DBDSHelpers.useKerberos(dsAttributes.get("db.databasetype"))) {
            if(dsAttributes.containsKey("db.kerberos.token")) {
                String strValue = dsAttributes.get("db.kerberos.token");
                paramsOfDSAttributs.add(new Parameter("db.kerberos.token", new StringParamValue(strValue)));
            }
        }

        // dataDestination is emitted only when at least one attribute was collected.
        if(paramsOfDSAttributs.size() > 0) {
            params.add(new Parameter("dataDestination", new StructParamValue(paramsOfDSAttributs)));
        }

        return params;
    }

    private static ParamValue extractValue(String name, JObject obj) {
        // A field is taken as a string when it has a string value; otherwise it is read as a
        // Boolean.
        String stringValue = obj.getString(name);
        if(stringValue != null) {
            return new StringParamValue(stringValue);
        } else {
            Boolean b = obj.getBoolean(name);
            return new BoolParamValue(b);
        }
    }

    @Override
    public DataModel getDataModelPostExecution(ExecutionResults results) {
        return null;
    }


    @Override
    public OutputDataComponent getOutputDataComponent(String module, String component, Parameters parameters, boolean isRealTime) {
        if(this.log.isEnabled(Level.DEBUG)) {
            this.log.debug("To getOutputDataComponent for job type of realTime: " + isRealTime);
        }

        // Batch writes to Hive or Impala are redirected. The writer gets a file destination and
        // the HiveTextWriter class instead of the database attributes, and the module and
        // component are forced to datawrite.
        if((this.isHive || this.isImpala) && (isRealTime == false)) {
            String contextPath = ((AslParams) AslParamsScope.get().getValue()).get("context");
            // tempPath is derived from the ASL context parameter and the execution id, and is kept
            // for the post-execution action, which reads the same files.
            tempPath = OrchestratorUtils.makeFullTempLocation(new Path(contextPath), executionId);

            Path outputLocation = tempPath.concat(new Path("hive.out")).asAbsolute();
            Parameter destParam = new Parameter("dataDestination", new StringParamValue(outputLocation.asString()));
            Path outputDmLocation = tempPath.concat(new Path("hive.out.dm")).asAbsolute();
            Parameter dmParam = new Parameter("dataModelDestination", new StringParamValue(outputDmLocation.asString()));
            Parameter clasParam = new Parameter("class", new StringParamValue(HiveTextWriter.class.getName()));
            Parameter writerParam = new Parameter("writer", new StructParamValue(new Parameter[]{clasParam}));

            List<Parameter> params = new LinkedList<Parameter>();
            Iterator<Parameter> it = parameters.iterator();
            while(it.hasNext()) {
                Parameter p = it.next();
                // The incoming dataDestination struct is dropped so that the file path below is
                // the only destination.
                if(!p.getName().equals("dataDestination")) {
                    params.add(p);
                }
            }
            params.add(destParam);
            params.add(writerParam);
            params.add(dmParam);

            return new OutputDataComponent(new StreamComponent.Builder()
                    .setModuleId("datawrite")
                    .setComponentId("datawrite")
                    .setParameters(new Parameters(params))
                    .build()) {
                {
                    this.mimeType = "hive.textfile";
                    this.outputLocations = new ArrayList<>();
                    // The file and data model locations are published with the hive.textfile mime
                    // type.
                    this.outputLocations.add(new FileLocInfo(outputLocation));
                    this.dataModelLocation = new DataModelFileLocInfo(outputDmLocation);
                }
            };
        } else {
            return new OutputDataComponent(
                    new StreamComponent.Builder()
                            .setModuleId(module)
                            .setComponentId(component)
                            .setParameters(parameters)
                            .build()) {{
                        // Other targets keep the given module, component and parameters, with the
                        // sql mime type and no output locations.
                        this.mimeType = SqlDataSourceWriteHelper.this.getFormat();
                        this.outputLocations = new ArrayList<>();
                    }};
        }
    }


    @Override
    public Path getDestination() {
        return new Path(this.conf.getString("dataSource"));
    }

    @Override
    public Function1Unit<ExecutionResults> getPostExecutionAction(boolean isRealTime) {
        if(this.log.isEnabled(Level.DEBUG)) {
            this.log.debug("To getPostExecutionAction for job type of realTime: " + isRealTime);
        }

        // Uses the same condition as getOutputDataComponent, so an action exists exactly when the
        // file path was used; otherwise null is returned.
        if((this.isHive || this.isImpala) && (isRealTime == false)) {
            return new Function1Unit<ExecutionResults>() {
                @Override
                public void apply(ExecutionResults results) {

                    FileSystemAuth auth = ServiceRegistrar.get().getServiceOrNull(FileSystemAuth.class);
                    final DataModel dm = new DataModel();

                    FileSystemAuth.Callback<Path> callback = new FileSystemAuth.Callback<Path>() {
                        @Override
                        public Path call() throws FileSystemException {
                            FileSystemProvider fs = (FileSystemProvider) ServiceRegistrar.get().getServiceOrNull(FileSystemProvider.class);
                            //check if data model is produced
                            Path dmPath = tempPath.concat(new Path("hive.out.dm"));
                            // Without a data model file the callback returns null, and no load
                            // happens.
                            if (fs.exists(dmPath)) {
                                InputStream dmStream = fs.readFile(dmPath);
                                dm.fromXMLString(IOUtils.stringify(dmStream));

                                Path outPath = tempPath.concat(new Path("hive.out"));
                                FileSystemMeta meta = fs.getMetaData(outPath);
                                // A single output file is turned into a folder: it is moved to
                                // hive.out.dir/part-r-0 and that folder is returned; an existing
                                // folder is returned as is.
                                if (!meta.isDir()) {
                                    //convert from file to folder by creating a folder, and then
                                    //move output file into newly created folder
                                    Path outDir = tempPath.concat(new Path("hive.out.dir"));
                                    fs.createFolder(outDir, true);
                                    fs.move(outPath, outDir.concat(new Path("part-r-0")), true);

                                    //set output path to new location
                                    return outDir;
                                } else {
                                    return outPath;
                                }
                            }
                            return null;
                        }
                    };
                    // Without a FileSystemAuth service the callback runs directly; otherwise it
                    // runs on behalf of the configured user.
                    Path outPath = auth == null ? callback.call() : auth.auth(user, callback);

                    //get data model and convert file into rows
                    if (outPath != null) {
                        if(log.isEnabled(Level.INFO)) {
                            log.info("Moving data from temp file into Hive table");
                        }
                        try {
                            // Rows are read from the output path with the parsed data model and
                            // written to the database using the same attribute map; a SQLException
                            // is rethrown unchecked, so the action fails.
                            new DatabaseOutput(dsAttributes).from(outPath, Collections.singleton(dm)).run(null);
                        } catch (SQLException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            };
        } else {
            return null;
        }
    }
}
