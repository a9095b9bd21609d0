/*
 * Moves a query's result into Hive in three stages. outputDataModel derives the DataModel from the
 * query metadata and stores it through the DatabaseOutput. outputToFile runs a local execution
 * that pairs a JDBC input component, given the same SQL text, with a writer producing Hive text
 * files under a temporary location. moveFromFile makes sure the output sits in a directory and
 * hands it to the DatabaseOutput to load. Progress is reported at 0.2, 0.6 and 1.0 after the
 * stages, any non-SQL failure reaches the caller as an SQLException, and the connection is
 * released in every case.
 */
package com.qualara.ae.dboutput.plan;

import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.dboutput.DatabaseOutput;
import com.qualara.ae.dboutput.OutputPlan;
import com.qualara.ae.dboutput.ProgressCallback;
import com.qualara.ae.dboutput.util.DataModelUtil;
import com.qualara.ae.dboutput.writer.HiveTextWriter;
import com.qualara.ae.filesystem.FileSystemAuth;
import com.qualara.ae.filesystem.FileSystemMeta;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.ae.helpers.db.properties.JDBCConnectionProperties;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;
import com.qualara.pushback.PushBackRunner;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SqlToHive extends OutputPlan {
    private static Logger log = LogManager.getLogger(SqlToHive.class);
    final Map<String, String> source;
    final String sql;
    final Collection<DataModel> dataModels;
    final DatabaseOutput output;
    /**
     * Supplies the context path, execution id, executor and user used by the file stages.
     */
    final PushBackRunner.RunnerContext context;

    public SqlToHive(Map<String, String> source, String sql, Collection<DataModel> dataModels, PushBackRunner.RunnerContext context, DatabaseOutput output) {
        this.source = source;
        this.sql = sql;
        this.dataModels = dataModels;
        this.context = context;
        this.output = output;
    }

    /**
     * The stages run in a fixed order: the model must be stored before the files are written, and
     * the files must exist before moveFromFile loads them.
     */
    @Override
    public void run(ProgressCallback progress) throws SQLException {
        ConnectionFactory factory = ConnectionFactory.getConnectionFactory(source);
        Connection conn = factory.getConnection();
        try {
            DataModel dm = outputDataModel(conn, sql);
            progress.onProgress(0.2f);
            // The driver class and URL from these properties let the input component open its own
            // connection.
            Path path = outputToFile(factory.getConnectionProperties(), dm);
            progress.onProgress(0.6f);
            moveFromFile(path, dm);
            progress.onProgress(1.0f);
        } catch (Throwable t) {
            // SQLExceptions keep their type; any other Throwable, including Errors and the
            // RuntimeException from moveFromFile, becomes the cause of a new SQLException.
            if (t instanceof SQLException)
                throw t;
            throw new SQLException(t);
        } finally {
            factory.release(conn);
        }
    }

    /**
     * Only the metadata is needed, so the result set and statement are closed in finally; a
     * refused model is logged and reported as a message-less SQLException.
     */
    protected DataModel outputDataModel(Connection conn, String sql) throws SQLException {
        Statement stat = null;
        ResultSet rs = null;
        ResultSetMetaData meta = null;
        try {
            // Extract the data model from the query's metadata.
            stat = conn.createStatement();
            rs = stat.executeQuery(sql);

            meta = rs.getMetaData();
            DataModel dm = DataModelUtil.makeDataModel(meta, source.get("db.databasetype"), dataModels);
            if (!output.storeDataModel(dm)) {
                if (log.isEnabled(Level.ERROR)) {
                    log.error("Error while output the data model");
                }
                throw new SQLException();
            }
            return dm;
        } finally {
            closeQuietly(rs);
            closeQuietly(stat);
        }
    }

    /**
     * Returns the same temporary directory the output component writes under; moveFromFile expects
     * hive.out beneath it.
     */
    private Path outputToFile(JDBCConnectionProperties props, DataModel dm) {
        Path tempPath = OrchestratorUtils.makeFullTempLocation(context.getContextPath(), context.getExecutionId());
        InputDataComponent in = buildInputComponent(props, dm);
        OutputDataComponent out = buildOutputComponent(tempPath);
        // The input component is added before the output component, so the rows read by the first
        // are written by the second.
        LocalExecution execution = new LocalExecution(new ComponentCode[0]).add(in).add(out);
        // Execute the local execution
        context.getExecutor().execute(execution);
        return tempPath;
    }

    /**
     * Builds the parameters driver, connection and sqlStatement; when "db.kerberos.token" is
     * present in the source, a URL u becomes "u;db.kerberos.token=t" for token t, otherwise the
     * URL is passed as is.
     */
    private InputDataComponent buildInputComponent(JDBCConnectionProperties props, DataModel dm) {
        String driverClass = props.getDriverClassName();
        String driverUrl = props.getUrl();

        List<Parameter> params = new LinkedList<>();
        params.add(Parameter.makeStringParam("driver", driverClass));
        String strToken = source.get("db.kerberos.token");
        if (strToken != null) {
            StringBuffer tempUrl = new StringBuffer(driverUrl);
            tempUrl.append(";db.kerberos.token=" + strToken);
            params.add(Parameter.makeStringParam("connection", tempUrl.toString()));
        } else
            params.add(Parameter.makeStringParam("connection", driverUrl));
        params.add(Parameter.makeStringParam("sqlStatement", sql));

        return new InputDataComponent(
            new StreamComponent.Builder().
                setModuleId("dbcomponent").
                setComponentId("dbcomponent").
                setParameters(new Parameters(params)).
                build());
    }

    /**
     * Data goes to <temp>/hive.out and its model to <temp>/hive.out.dm, written by HiveTextWriter,
     * whose class name is nested under "class" inside the "writer" struct parameter.
     */
    private OutputDataComponent buildOutputComponent(Path tempPath) {
        Path outputLocation = tempPath.concat(new Path("hive.out")).asAbsolute();
        Parameter destParam = new Parameter("dataDestination", new StringParamValue(outputLocation.asString()));

        Path outputDmLocation = tempPath.concat(new Path("hive.out.dm")).asAbsolute();
        Parameter dmParam = new Parameter("dataModelDestination", new StringParamValue(outputDmLocation.asString()));

        Parameter clasParam = new Parameter("class", new StringParamValue(HiveTextWriter.class.getName()));
        Parameter writerParam = new Parameter("writer", new StructParamValue(new Parameter[]{clasParam}));

        List<Parameter> params = new LinkedList<>();
        params.add(destParam);
        params.add(writerParam);
        params.add(dmParam);

        return new OutputDataComponent(
            new StreamComponent.Builder().
                setModuleId("datawrite").
                setComponentId("datawrite").
                setParameters(new Parameters(params)).
                build()
        ) {
            {
                // set output info
                this.mimeType = "hive.textfile";
                // The anonymous subclass's initializer fills the inherited fields so that the
                // declared type, data location and model location match the parameters above.
                this.outputLocations = new ArrayList<>();
                this.outputLocations.add(new FileLocInfo(outputLocation));
                this.dataModelLocation = new DataModelFileLocInfo(outputDmLocation);
            }
        };
    }

    /**
     * If hive.out is a single file, it is moved into a new directory so the output always receives
     * a directory: with temp /t, the file /t/hive.out becomes /t/hive.out.dir/part-r-0 and
     * /t/hive.out.dir is returned, while a hive.out that is already a directory is returned as is.
     */
    private void moveFromFile(final Path path, DataModel dm) {
        try {
            FileSystemAuth auth = (FileSystemAuth)ServiceRegistrar.get().getServiceOrNull(FileSystemAuth.class);
            FileSystemAuth.Callback<Path> callback = new FileSystemAuth.Callback<Path>() {
                @Override
                public Path call() throws FileSystemException {
                    FileSystemProvider fs = (FileSystemProvider)ServiceRegistrar.get().getServiceOrNull(FileSystemProvider.class);
                    Path outPath = path.concat(new Path("hive.out"));
                    FileSystemMeta meta = fs.getMetaData(outPath);
                    if(!meta.isDir()) {
                        Path outDir = path.concat(new Path("hive.out.dir"));
                        fs.createFolder(outDir, true);
                        fs.move(outPath, outDir.concat(new Path("part-r-0")), true);
                        return outDir;
                    }
                    return outPath;
                }
            };
            // With no FileSystemAuth registered the callback runs directly; otherwise auth runs it
            // on behalf of the context's user.
            Path outPath = auth == null ? callback.call() : (Path)auth.auth(context.getUser(), callback);
            // The load is run with a null progress callback; its SQLException is wrapped in a
            // RuntimeException, which run wraps again in an SQLException.
            output.from(outPath, Collections.singleton(dm)).run(null);
        } catch(SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
