/*
 * Builds the local execution for a read of a stored data source. read() checks that the user may
 * read the source and fetches its attributes. It then picks a DataReadProvider from the type, and
 * gathers the settings and input locations in two lists. For a file source, fileSource() fills
 * those lists with the location, the stored parser settings and the data model, before the read's
 * own keys are appended. The lists and attributes are captured by the ReadData passed to the
 * provider.
 */
package com.qualara.ae.afcomponentloader;

import com.qualara.ae.asl.compiler.AslParams;
import com.qualara.ae.asl.compiler.AslParamsScope;
import com.qualara.ae.asl.compiler.terms.codegen.struct.DataSourceInfo;
import com.qualara.ae.asl.compiler.terms.json.JObject;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.aslfunctionsprovider.datawrite.DataSourceWriteHelper;
import com.qualara.ae.aslfunctionsprovider.datawrite.FileDataSourceWriteHelper;
import com.qualara.ae.aslfunctionsprovider.utils.DataModelHelpers;
import com.qualara.ae.aslfunctionsprovider.datawrite.SqlDataSourceWriteHelper;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.localclient.LocalHelper;
import com.qualara.ae.orchestrator.reader.DataReadProvider;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.orchestrator.reader.ReadData;
import com.qualara.ae.pathservice.Operation;
import com.qualara.ae.pathservice.PathService;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.datamodel.DataModel;
import com.qualara.json.JArray;
import com.qualara.json.JsonDeflater;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code read({"dataSource": "sales", ...})}: the read component of the provider registered with
 * the DataReadProviderService for the data source's type. The type is its "dataSourceType"
 * attribute, else "sql" for one with "db.databasetype", "hcatalog" for one with an HCatalog table,
 * else "file". A file data source is its "dataSourceFiles" (a JSON array of {"path",
 * "inputSpecification": {"parser": {"name", "config"}}}, paths as the user sees them) and its
 * "dataModel" file; without "dataSourceFiles", the part files dataWrite wrote, with the data model
 * stored beside them. The stored parser settings and the read's other keys go to the component typed
 * as the ASL gives a read's settings.
 */
final class DataSourceRead {

    private DataSourceRead() {
    }

    /**
     * The user and the context come from the ASL parameters currently in scope, so this must run
     * during ASL evaluation.
     */
    static LocalExecution read(final JObject conf) {
        AslParams params = (AslParams) AslParamsScope.get().getValue();
        final User user = params.getRef(User.class);
        final String name = conf.getString("dataSource");
        // A failed permission check and a missing data source both end in the same permission
        // error.
        final Map<String, String> attrs = LocalHelper.validateDSPermissions(user, name, LocalHelper.DataSourcePermissionLevel.read)
                ? DataSourceWriteHelper.getDataSourceAttributes(name, user.getConsumer().getName()) : null;
        if (attrs == null) {
            throw new EvaluationException(new LocMsg(ApplicationCode.SECURITY_PERMISSION_REQUIRED, name));
        }
        // A mutable copy, so that decrypting the password and adding "context" leave the fetched
        // map untouched.
        final Map<String, String> attributes = new HashMap<String, String>(attrs);
        SqlDataSourceWriteHelper.decryptPassword(attributes);
        attributes.put("context", params.get(AslParams.CONTEXT));
        // An explicit "dataSourceType" always wins. Otherwise a database type attribute means
        // "sql", an HCatalog table-name attribute means "hcatalog", and anything else means
        // "file".
        String type = attributes.get("dataSourceType") != null ? attributes.get("dataSourceType")
                : attributes.containsKey("db.databasetype") ? "sql"
                : attributes.containsKey("com.ibm.spss.ae.hcatalog.tablename") ? "hcatalog" : "file";
        DataReadProvider provider = ServiceRegistrar.get().getService(DataReadProviderService.class).getProvider(type);
        if (provider == null) {
            throw new EvaluationException(new LocMsg(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, "No reader for data sources of type " + type));
        }
        final List<Parameter> settings = new ArrayList<Parameter>();
        final List<LocInfo> locations = new ArrayList<LocInfo>();
        // Only file sources fill settings and locations here. For other types both lists stay
        // empty until the read's own keys are added, and the data model is null.
        final DataModel dm = "file".equals(type) ? fileSource(user, name, attributes, settings, locations) : null;
        // The read's own keys are appended after the stored file settings; "dataSource" itself is
        // not passed on.
        for (String key : conf.getFields()) {
            if (!"dataSource".equals(key)) {
                settings.add(new Parameter(key, FileFunctions.value(conf.get(key))));
            }
        }
        return new LocalExecution(provider.createComponentCode(new ReadData() {
            public List<LocInfo> getInputLocations() {
                return locations;
            }

            // A new Parameters over the shared settings list on each call.
            public Parameters getParameters() {
                return new Parameters(settings);
            }

            public User getUser() {
                return user;
            }

            public Map<String, String> getAttributes() {
                return attributes;
            }

            public DataModel getDataModel() {
                return dm;
            }

            public DataSourceInfo getDataSource() {
                return new DataSourceInfo(name);
            }

            public String getDsName() {
                return name;
            }
        }));
    }

    /** A stored parser setting as the ASL gives a read's (FileFunctions.value), a JSON array as a list. */
    private static ParamValue value(Object v) {
        // Stored settings are parsed with the JSON library rather than the ASL terms that
        // FileFunctions.value handles, so arrays here are converted recursively in this method and
        // everything else goes through FileFunctions.value.
        if (!(v instanceof JArray)) {
            return FileFunctions.value(v);
        }
        List<ParamValue> values = new ArrayList<ParamValue>();
        for (int i = 0; i < ((JArray) v).getSize(); i++) {
            values.add(value(((JArray) v).get(i)));
        }
        return new ListParamValue(values);
    }

    /** The file's location and parser settings, and the data model when the data source names one. */
    private static DataModel fileSource(User user, String name, Map<String, String> attributes, List<Parameter> settings, List<LocInfo> locations) {
        PathService paths = ServiceRegistrar.get().getService(PathService.class);
        // A file system acting as the user, so the part-file listing and the data-model read run
        // with that user's rights.
        FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class).createWithUser(user);
        try {
            // "dataSourceFiles" is a JSON string attribute and is parsed here.
            JArray files = attributes.get("dataSourceFiles") == null ? null
                    : new JsonDeflater().deflateArray(new StringReader(attributes.get("dataSourceFiles")));
            // one file given, else the part files dataWrite left in the data source's folder, oldest first
            List<Path> parts = files == null ? FileDataSourceWriteHelper.partFiles(fs, FileDataSourceWriteHelper.getDataSourceFolder(user, name)) : new ArrayList<Path>();
            // Exactly one listed file is used. With two or more, parts stays empty and the error
            // below reports the count, for example "needs one file, it has 2".
            if (files != null && files.getSize() == 1) {
                parts.add(paths.resolvePath(new Path(files.getObject(0).getString("path")), user, Operation.READ));
            }
            // Also reached when no "dataSourceFiles" is given and the data source folder holds no
            // part files; the count shown is then 0.
            if (parts.isEmpty()) {
                throw new EvaluationException(new LocMsg(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID,
                        "The data source " + name + " needs one file, it has " + (files == null ? 0 : files.getSize())));
            }
            List<StringParamValue> names = new ArrayList<StringParamValue>();
            for (Path file : parts) {
                locations.add(new FileLocInfo(file, attributes, new java.util.Properties()).withUser(user));
                names.add(new StringParamValue(file.asString()));
            }
            // One part gives a plain string "location"; several give a list, which
            // DataReadComponent reads one after the other.
            settings.add(names.size() == 1 ? Parameter.makeStringParam("location", parts.get(0).asString())
                    : new Parameter("location", new ListParamValue(names)));
            // Past the check above, a non-null files array has exactly one entry, so getObject(0)
            // is that file.
            String spec = files == null ? null : files.getObject(0).getString("inputSpecification");
            com.qualara.json.JObject parser = spec == null ? null
                    : new JsonDeflater().deflateObject(new StringReader(spec)).getObject("parser");
            if (parser != null) {
                settings.add(Parameter.makeStringParam("parser", parser.getString("name")));
                com.qualara.json.JObject config = parser.getObject("config");
                // Each parser config entry becomes a setting of its own beside "parser", typed
                // through value().
                for (String key : config == null ? Collections.<String>emptyList() : config.getFields()) {
                    settings.add(new Parameter(key, value(config.get(key))));
                }
            }
            // The stored data model is looked up only for part files written by dataWrite; a
            // listed file uses the "dataModel" attribute instead.
            DataModel stored = files == null ? DataModelHelpers.getDataModel(name, user) : null;
            // With neither a stored model nor a "dataModel" attribute, no "dataModel" setting is
            // added and the read has no data model.
            if (stored == null && attributes.get("dataModel") == null) {
                return null;
            }
            String xml = stored != null ? stored.toXmlString()
                    : IOUtils.stringify(fs.readFile(paths.resolvePath(new Path(attributes.get("dataModel")), user, Operation.READ)));
            // The same XML is passed to the component as a setting and also parsed into the
            // returned DataModel.
            settings.add(Parameter.makeStringParam("dataModel", xml));
            return new DataModel().fromXMLString(xml);
        } catch (IOException e) {
            // Parse and read failures become an evaluation error carrying the IOException's
            // message.
            throw new EvaluationException(new LocMsg(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, e.getMessage()), e);
        }
    }
}
