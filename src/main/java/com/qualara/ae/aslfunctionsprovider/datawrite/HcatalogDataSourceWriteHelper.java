/*
 * Collects the settings for writing to an HCatalog table into writer parameters. configure must
 * run first: it stores the JSON configuration and the attribute map. buildParameters then reads
 * the database, table, data model destination and overwrite flag from them, resolves a per-table
 * write context folder in the execution temp location, and appends the Hive metastore and Hadoop
 * authentication settings. Each data source value it passes on is also put into the map returned
 * by getExtendedDSAttributes. getOutputDataComponent wraps the finished parameters into a stream
 * component with the hcatalog mime type.
 */
package com.qualara.ae.aslfunctionsprovider.datawrite;

import com.qualara.ae.asl.compiler.terms.json.JObject;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.hadoopcommon.ConfigLocator;
import com.qualara.ae.hadoopcommon.ConfigUtils;
import com.qualara.ae.hcatalogcommon.HCatalogProperty;
import com.qualara.ae.hcatalogmetastore.ConfigurationLoader;
import com.qualara.ae.pathservice.Operation;
import com.qualara.ae.pathservice.PathService;
import com.qualara.ae.security.User;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.aslafconversions.AslAfConvert;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;

/**
 * Builds the write parameters for an HCatalog table from the data source attributes, the Hive
 * configuration (the metastore settings of the server over those of hive-conf) and the Hadoop
 * authentication setting.
 */
public class HcatalogDataSourceWriteHelper extends BaseDataSourceWriteHelper {
	/**
	 * Keys read from the data source attribute map; DATAMODEL_PARAM is read from the JSON
	 * configuration instead and is also used as the parameter name.
	 */
	private static final String DATABASE_PARAM = "com.ibm.spss.ae.hcatalog.database";
	private static final String TABLENAME_PARAM = "com.ibm.spss.ae.hcatalog.tablename";
	private static final String DATAMODEL_PARAM = "dataModelDestination";
	private static final String HADOOP_SECURITY_AUTHENTICATION = "hadoop.security.authentication";
	User user;
	String project;
	String executionId;
	JObject conf;
	Map<String, String> dsAttributes;
	Map<String, String> dsExtendedAttributes;
	Map<String, String> hcatConfiguration;
	Path writeContextPath;


	public HcatalogDataSourceWriteHelper(String executionId, User user, String project) {
		this.executionId = executionId;
		this.user = user;
		this.project = project;
	}

	@Override
	public void configure(JObject conf, Map<String, String> dsAttributes) {
		this.conf  = conf;
		this.dsAttributes = dsAttributes;
		// Both fields point to the same map, so every put on dsExtendedAttributes in
		// buildParameters also changes dsAttributes as the caller sees it.
		this.dsExtendedAttributes = dsAttributes;
	}


	@Override
	public Parameters buildParameters(boolean computeOutputDataModel, String writer) {

		List<ParamValue> params = new ArrayList<ParamValue>();
		// The database and table names are each passed on only when present; a missing name is
		// skipped here but still goes into the write context path below.
		String dbName = this.dsAttributes.get(DATABASE_PARAM);
		if(dbName != null){
			params.add(new Parameter("databaseName", new StringParamValue(dbName)));
			this.dsExtendedAttributes.put("databaseName", dbName);
		}

		String tableName = this.dsAttributes.get(TABLENAME_PARAM);
		if(tableName != null){
			params.add(new Parameter("tableName", new StringParamValue(tableName)));
			this.dsExtendedAttributes.put("tableName", tableName);
		}

		String datamodel = this.conf.getString(DATAMODEL_PARAM);
		if(datamodel != null){
			params.add(new Parameter(DATAMODEL_PARAM, new StringParamValue(datamodel)));
			this.dsExtendedAttributes.put(DATAMODEL_PARAM, datamodel);
		}
		// parseBoolean yields false for a missing or non-true value, so overwrite is always
		// emitted: "TRUE" gives true, an absent key gives false.
		Boolean bOverwrite = Boolean.parseBoolean(dsAttributes.get("overwrite"));
		params.add(new Parameter("overwrite", new BoolParamValue(bOverwrite)));
		this.dsExtendedAttributes.put("overwrite", String.valueOf(bOverwrite));

		// write context path
		this.writeContextPath = getWriteContextPath(dbName, tableName);
		// The resolved temp path is kept in writeContextPath and handed to the writer as a URI
		// string.
		String strWriteContextPath = this.writeContextPath.asUri();
		params.add( new Parameter("hcatWriteCtxPath", new StringParamValue(strWriteContextPath)));
		this.dsExtendedAttributes.put("hcatWriteCtxPath", strWriteContextPath);

		// The Hive and Hadoop settings are appended after the data source values, as further
		// entries in the same list.
		addHcatalogConfiguration(params);
		return new Parameters(AslAfConvert.toParameters(params));

	}

	private void addHcatalogConfiguration(List<ParamValue> params){
		// hcatalog configurations
		Map<String, String>  hcatConfig = ConfigurationLoader.load(ConfigLocator.Component.HIVE);
		// the metastore settings of the server over those of hive-conf
		for (HCatalogProperty property : new HCatalogProperty[] {HCatalogProperty.URIS, HCatalogProperty.SASL_ENABLED, HCatalogProperty.KERBEROS_PRINCIPAL}) {
			// A server setting replaces the hive-conf value for the same key only when it is
			// non-empty; an empty or missing setting leaves the loaded value.
			String value = Config.getString(property.getPropertyName());
			if (value != null && !value.isEmpty()) {
				hcatConfig.put(property.getPropertyName(), value);
			}
		}
		for(String key: hcatConfig.keySet()){
			String value = hcatConfig.get(key);
			// Null values from the loaded configuration are dropped rather than emitted.
			if(value!=null){
				params.add(new Parameter(key, new StringParamValue(value)));
			}
		}
		// hadoop.security.authentication
		Configuration config = ConfigUtils.buildConfiguration();
		String auth = config.get(HADOOP_SECURITY_AUTHENTICATION);
		// Added only when the Hadoop configuration defines this key.
		if (auth != null) {
			params.add(new Parameter(HADOOP_SECURITY_AUTHENTICATION, new StringParamValue(auth)));
		}
	}
	@Override
	public DataModel getDataModelPostExecution(ExecutionResults results) {
		return null;
	}

	@Override
	public OutputDataComponent getOutputDataComponent(String module, String component, Parameters parameters, boolean isRealtime) {

		Properties reaProps = new Properties();
		Iterator<Parameter> it = parameters.iterator();
		while (it.hasNext()) {
			Parameter param = it.next();
			if (param.hasValue()) {
				reaProps.put(param.getName(), param.getValue().getRawValue());
			}
		}
		return new OutputDataComponent(
				new StreamComponent.Builder()
						.setModuleId(module)
						.setComponentId(component)
						.setParameters(parameters)
						.build()) {{
					// The instance initialiser sets the mime type to "hcatalog" and an empty
					// output location list; the parameters pass through unchanged.
					this.mimeType = HcatalogDataSourceWriteHelper.this.getFormat();
					this.outputLocations = new ArrayList<>();
				}};
	}

	@Override
	public String getFormat() {
		return "hcatalog";
	}

	@Override
	public Path getDestination() {
		return new Path(this.conf.getString("dataSource"));
	}
	@Override
	public Map<String, String> getExtendedDSAttributes(){
		return dsExtendedAttributes;
	}

	private Path getWriteContextPath(String databaseName, String tableName) {
		PathService ps = ServiceRegistrar.get().getService(PathService.class);
		// The folder name joins the two names, e.g. sales and orders give sales@ctx@orders under
		// the execution temp location; a null name is concatenated as the text null. The path is
		// then resolved for a write by the current user.
		Path tempPath = ps.getExecutionTempLocation(executionId).appendPart(databaseName + "@ctx@" + tableName);
		return ps.resolvePath(tempPath, this.user, Operation.WRITE);
	}
}
