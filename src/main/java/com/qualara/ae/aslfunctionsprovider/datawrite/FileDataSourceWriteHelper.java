package com.qualara.ae.aslfunctionsprovider.datawrite;

import com.qualara.ae.asl.compiler.terms.json.JObject;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.filesystem.FileSystemMeta;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Writes a file data source: the data source's folder (.datasource/&lt;name&gt; in the user's
 * context folder) holds one file per execution that wrote to it, part-&lt;execution id&gt;, in the
 * data source's format (csv unless the conf or the "format" attribute names another). Overwrite
 * deletes the other files once the run has written; append adds a file beside the others.
 */
public class FileDataSourceWriteHelper extends BaseDataSourceWriteHelper {
    User user;
    String project;
    String executionId;
    JObject conf;
    Map<String, String> dsAttributes;
    Path folder;

    public FileDataSourceWriteHelper(String executionId, User user, String project) {
        this.executionId = executionId;
        this.user = user;
        this.project = project;
    }

    /** The folder of a file data source in the user's context folder. */
    public static Path getDataSourceFolder(User user, String dataSource) {
        return user.getContextPath().appendPart(".datasource").appendPart(dataSource);
    }

    @Override
    public void configure(JObject conf, Map<String, String> dsAttributes) {
        this.conf = conf;
        this.dsAttributes = dsAttributes;
        this.folder = getDataSourceFolder(user, conf.getString("dataSource"));
        fileSystem().createFolder(folder, true);
    }

    /**
     * "overwrite" is true for overwrite and replace alike: once the run has written its file, the
     * earlier files go (a run that fails leaves them).
     */
    @Override
    public Function1Unit<ExecutionResults> getPostExecutionAction(boolean isRealTime) {
        if (!Boolean.parseBoolean(dsAttributes.get("overwrite"))) {
            return null;
        }
        final String written = getDestination().lastPart();
        return results -> {
            FileSystemProvider fs = fileSystem();
            for (Path p : partFiles(fs, folder)) {
                if (!p.lastPart().equals(written)) {
                    fs.delete(p);
                }
            }
        };
    }

    /** The part files of a data source's folder, oldest first (their names are execution ids). */
    public static List<Path> partFiles(FileSystemProvider fs, Path folder) {
        List<FileSystemMeta> parts = new ArrayList<FileSystemMeta>();
        for (Path p : fs.exists(folder) ? fs.readFolder(folder) : Collections.<Path>emptyList()) {
            if (p.lastPart().startsWith("part-")) {
                parts.add(fs.getMetaData(folder.concat(p)));
            }
        }
        parts.sort(Comparator.comparingLong(FileSystemMeta::getLastModified).thenComparing(m -> m.getPath().lastPart()));
        List<Path> files = new ArrayList<Path>();
        for (FileSystemMeta m : parts) {
            files.add(m.getPath());
        }
        return files;
    }

    @Override
    public Parameters buildParameters(boolean computeOutputDataModel, String writer) {
        return new Parameters(
                Parameter.makeStringParam("dataDestination", getDestination().asString()),
                Parameter.makeStringParam("dataModelDestination", getDataModelLocation().asString()),
                Parameter.makeStringParam("format", getFormat()));
    }

    /** Where the run leaves the data model of what it wrote, read back once it has ended. */
    private Path getDataModelLocation() {
        return OrchestratorUtils.makeFullTempLocation(user.getContextPath(), executionId).appendPart("datawrite.dm.xml");
    }

    /** Removes this execution's part file, so a refused write leaves the data source as it was. */
    @Override
    public void discardWritten() {
        FileSystemProvider fs = fileSystem();
        if (fs.exists(getDestination())) {
            fs.delete(getDestination());
        }
    }

    @Override
    public DataModel getDataModelPostExecution(ExecutionResults executionResults) {
        FileSystemProvider fs = fileSystem();
        Path dm = getDataModelLocation();
        if (!fs.exists(dm)) {
            return null;
        }
        return new DataModel().fromXMLString(IOUtils.stringify(fs.readFile(dm)));
    }

    @Override
    public OutputDataComponent getOutputDataComponent(String module, String component, Parameters parameters, boolean isRealTime) {
        return new OutputDataComponent(new StreamComponent.Builder()
                .setModuleId(module)
                .setComponentId(component)
                .setParameters(parameters)
                .build()) {{
                    this.mimeType = FileDataSourceWriteHelper.this.getFormat();
                    this.outputLocations = new ArrayList<>();
                    this.outputLocations.add(new FileLocInfo(FileDataSourceWriteHelper.this.getDestination()));
                    this.dataModelLocation = new DataModelFileLocInfo(FileDataSourceWriteHelper.this.getDataModelLocation());
                }};
    }

    @Override
    public String getFormat() {
        String format = conf.getString("format");
        if (format == null) {
            format = dsAttributes.get("format");
        }
        return format == null ? "csv" : format;
    }

    /** The file this execution writes: part-&lt;execution id&gt;.&lt;format's extension&gt;. */
    @Override
    public Path getDestination() {
        String format = getFormat();
        return folder.appendPart("part-" + executionId + "." + format.substring(format.lastIndexOf('/') + 1));
    }

    @Override
    public Map<String, String> getExtendedDSAttributes() {
        return dsAttributes;
    }

    private FileSystemProvider fileSystem() {
        return ServiceRegistrar.get().getService(FileSystemProvider.class);
    }
}
