/*
 * Builds ASL programs as chains of JSON-configured functions from session settings, and runs them
 * synchronously against the analytic server. Extraction chains a read function into a "ta"
 * function, CategoryBuilder creates one "ta" function with no input, and InteractiveScoring chains
 * read, "tascoringv2" and write. Each builder turns a Properties object into a JSONObject,
 * converting exact "true"/"false" strings to booleans, and the read settings point either at a
 * named data source or at a cached ASBF file. syncExecuteASL concatenates the program's fragments
 * into ASL text, submits it, and raises TaClientApiException unless execution completes.
 */
package com.qualara.ae.taclient;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.spss.textanalytics.catbuilder.api.CategoryBuilderAPI;
import com.qualara.ae.aslhelpers.AslContainer;
import com.qualara.ae.aslhelpers.AslFragment;
import com.qualara.ae.aslhelpers.AslFunction;
import com.qualara.ae.aslhelpers.AslProgram;
import com.qualara.ae.client.AnalyticApi;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.meta.ExecutionInfo;
import com.qualara.ae.client.meta.ExecutionListener;
import com.qualara.ae.client.meta.ExecutionStatus;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.taclient.exception.TaClientApiException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

public class TaClientUtils {
	
	public static class Extraction {
		public static AslProgram getAslProgram(String projectName, String sessionName, Properties props) {
			// dataSourceName and dataCacheName exclude each other; when dataSourceName is absent
			// the cache branch is taken, so dataCacheName is then expected to be set.
			if(props.containsKey("dataSourceName") && props.containsKey("dataCacheName")) {
				throw new TaClientApiException(ApplicationCode.UNKNOWN_ERROR, "Impossible to specify DataSource and DataCache");
			}
			boolean isCache = false;
			String sourceName = "";
			if(props.containsKey("dataSourceName")) {
				sourceName = props.getProperty("dataSourceName");
			} else {
				isCache = true;
				sourceName = props.getProperty("dataCacheName");
		
			}
			// Create the program
			AslProgram p = new AslProgram();
			
			// Generate "read" agent to read from dataSource
			AslFunction read = p.createAslFunction("read", 
					getReadConfiguration(projectName, sessionName, isCache, sourceName));
		
			// Generate the "ta" ASL function 
			List<JSONObject> configs = new ArrayList<JSONObject>();
			// The list holds the ta configuration followed by two null entries; only the first
			// entry is used when a non-interactive model is requested.
			configs.add(getTaConfiguration(props));
			configs.add(null);
			configs.add(null);
			// For outputFormat "non_interactive_model" the ta function gets an explicit SPSSML
			// output container named nonInteractiveModel and no input containers, still reading
			// from the read function.
			if(props.get("outputFormat") != null && props.get("outputFormat").equals("non_interactive_model")){
				List<AslContainer> linputs = null;
				List<AslContainer> outputContainers = new ArrayList<AslContainer>();
				outputContainers.add(p.createContainer("SPSSML", "nonInteractiveModel", true));
				p.createAslFunction("ta", configs.get(0), linputs, outputContainers, read);
			} else {
				p.createAslFunction("ta", configs, read);
			}
			  
			return p;
		}
		private static JSONObject getTaConfiguration(Properties props) {
			
			JSONObject settings = new JSONObject();
		
			Enumeration<?> e = props.propertyNames();
			// Submit all properties as configurations
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				// Only exact lowercase "true" or "false" become JSON booleans; "TRUE" or "yes"
				// stay strings.
				if(props.getProperty(key).equals("true") || props.getProperty(key).equals("false")) {
					settings.put(key, Boolean.valueOf(props.getProperty(key)));
				} else {
					settings.put(key, props.getProperty(key));
				}
			}
			
			// These defaults are added only for missing keys, so a caller value such as
			// buildLinksSemantic=true is kept while absent link flags become false and
			// outputFormat becomes "none".
			if(!props.containsKey("saveResultInRepository")) {
				settings.put("saveResultInRepository", true);
			}
			if(!props.containsKey("buildLinksCooccurence")) {
				settings.put("buildLinksCooccurence", false);
			}
			if(!props.containsKey("buildLinksInclusion")) {
				settings.put("buildLinksInclusion", false);
			}
			if(!props.containsKey("buildLinksGeneralize")) {
				settings.put("buildLinksGeneralize", false);
			}
			if(!props.containsKey("buildLinksSemantic")) {
				settings.put("buildLinksSemantic", false);
			}
			if(!props.containsKey("outputFormat")) {
				settings.put("outputFormat", "none");
			}
			return settings;
		}
		private static JSONObject getReadConfiguration(String projectName, String sessionName, boolean isCache, String name) {
			
			if(isCache) {
				JSONObject parser = new JSONObject();
				parser.put("name", "asbf");
				parser.put("config", new JSONObject());
			
				JSONObject location = new JSONObject();
				location.put("parser", parser);
				// The name "tacache" resolves to the session's own cache inside the project; any
				// other name is used as a directory prefix, so "/data/run1" reads
				// "/data/run1/tacache.asbf" with data model "/data/run1/tacache.xml".
				if(name.equals("tacache")) {
					location.put("path", "project://"+projectName+"/"+sessionName+"/tacache.asbf");
				} else {
					location.put("path", name+"/tacache.asbf");
				}
			
				JSONArray locations = new JSONArray();
				locations.add(location);
			
				JSONObject fileSystem = new JSONObject();
				if(name.equals("tacache")) {
					fileSystem.put("dataModel", "project://"+projectName+"/"+sessionName+"/tacache.xml");
				} else {
					fileSystem.put("dataModel", name+"/tacache.xml");
				}
				fileSystem.put("locations", locations);
			
				JSONObject read_settings = new JSONObject();
				read_settings.put("filesystem", fileSystem);
				
				return read_settings;
			}else {
				// A data source read needs only the data source name.
				JSONObject settings = new JSONObject();
				settings.put("dataSource", name);
				return settings;
			}
		}
    }
	public static class CategoryBuilder {
		/**
		 * The ta function has no input function and no containers, so category building works on
		 * data already in the project rather than on a read step.
		 */
		public static AslProgram getAslProgram(String projectName, CategoryBuilderAPI.CategoryParams apiConfiguration) {
			
			// Create the program
			AslProgram p = new AslProgram();
			
			// Generate the "ta" ASL function 
			JSONObject conf = getBuildCatsConfiguration(projectName, apiConfiguration);
			List<AslContainer> linputs = null;
			List<AslContainer> loutputs = null;
			AslFunction aslInput = null;
			p.createAslFunction("ta", 
					conf, linputs, loutputs, aslInput);
			  
			return p;
		}
		private static JSONObject getBuildCatsConfiguration(String projectName, CategoryBuilderAPI.CategoryParams params) {
			
			JSONObject settings = new JSONObject();
			
			Properties props = params.toProperties();
		
			Enumeration<?> e = props.propertyNames();
			// Submit all properties as configurations
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				if(props.getProperty(key).equals("true") || props.getProperty(key).equals("false")) {
					settings.put(key, Boolean.valueOf(props.getProperty(key)));
				} else {
					settings.put(key, props.getProperty(key));
				}
			}
			
			// Written after the copy loop, so these four settings always override any same-named
			// value from the category parameters.
			settings.put("repositoryName", projectName);
			settings.put("projectName", projectName);
			settings.put("buildCategories", true);
			settings.put("performExtraction", false);
			// outputFormat, by contrast, keeps a caller-supplied value and defaults to "none" only
			// when absent.
			if(!props.containsKey("outputFormat")) {
				settings.put("outputFormat", "none");
			}
			return settings;
		}
		
	}
	public static class InteractiveScoring {
		public static AslProgram getAslProgram(String projectName, String sessionName, Properties props) {
			if(props.containsKey("dataSourceName") && props.containsKey("dataCacheName")) {
				throw new TaClientApiException(ApplicationCode.UNKNOWN_ERROR, "Impossible to specify DataSource and DataCache");
			}
			boolean isCache = false;
			String sourceName = "";
			if(props.containsKey("dataSourceName")) {
				sourceName = props.getProperty("dataSourceName");
			} else {
				isCache = true;
				sourceName = props.getProperty("dataCacheName");
		
			}
			// Create the program
			AslProgram p = new AslProgram();
			
			// Generate "read" from dataSource node
			AslFunction read = p.createAslFunction("read", 
					getReadConfiguration(projectName, sessionName, isCache, sourceName));
			
			// Generate the "tascoringv2" ASL function 
			JSONObject scoringConfigs = getTaScoringConfiguration(props);
			  
			List<AslContainer> inputContainers = new ArrayList<AslContainer>();
			// The scoring model is read from the container at spssmlContainerLocation; that
			// property is also copied into the scoring configuration, as every property is.
			inputContainers.add(p.createContainer("spssml", props.getProperty("spssmlContainerLocation"), true));
			
			AslFunction tascoring = p.createAslFunction("tascoringv2:tascoringv2", 
				scoringConfigs, inputContainers, null, read);
			
			// produce scored file
			p.createAslFunction("write", getWriteConfiguration(projectName), tascoring);
			
			return p;
		}
		/**
		 * The write settings reuse the property conversion, so backslashEscape becomes boolean
		 * true and the scored rows go to interactiveScoring.csv.
		 */
		private static JSONObject getWriteConfiguration(String projectName) {
			Properties spssmlProps = new Properties();
			spssmlProps.setProperty("dataDestination", "interactiveScoring.csv");
			spssmlProps.setProperty("backslashEscape", "true");
			return getTaScoringConfiguration(spssmlProps);
		}
		private static JSONObject getTaScoringConfiguration(Properties props) {
			JSONObject settings = new JSONObject();
		
			Enumeration<?> e = props.propertyNames();
			// Submit all properties as configurations
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				if(props.getProperty(key).equals("true") || props.getProperty(key).equals("false")) {
					settings.put(key, Boolean.valueOf(props.getProperty(key)));
				} else {
					settings.put(key, props.getProperty(key));
				}
			}
			
			return settings;
		}
		/**
		 * Unlike the extraction version, the cache path here ignores the given name and always
		 * points at the session's tacache files in the project.
		 */
		private static JSONObject getReadConfiguration(String projectName, String sessionName, boolean isCache, String name) {
			
			if(isCache) {
				JSONObject parser = new JSONObject();
				parser.put("name", "asbf");
				parser.put("config", new JSONObject());
			
				JSONObject location = new JSONObject();
				location.put("parser", parser);
				
				location.put("path", "project://"+projectName+"/"+sessionName+"/tacache.asbf");

				JSONArray locations = new JSONArray();
				locations.add(location);
			
				JSONObject fileSystem = new JSONObject();

				fileSystem.put("dataModel", "project://"+projectName+"/"+sessionName+"/tacache.xml");
				fileSystem.put("locations", locations);
			
				JSONObject read_settings = new JSONObject();
				read_settings.put("filesystem", fileSystem);
				
				return read_settings;
			}else {
				JSONObject settings = new JSONObject();
				settings.put("dataSource", name);
				return settings;
			}
		}
	}
	public static void syncExecuteASL(com.qualara.ae.client.ApiStub remoteAsClient, String projectName, AslProgram aslProgram, ExecutionListener listener) {
		try {
			AnalyticApi analyticApi = remoteAsClient.getAnalyticApi();
	
			// Create ASL
			String aslString ="";
	
			// Fragment texts are joined in the set's iteration order with no separator, so each
			// fragment's ASL text must be complete on its own.
			Set<AslFragment> frags = aslProgram.getFragments(true);
			for (AslFragment f : frags) {
				aslString += f.toASLText();
			}
			
			// A final copy is needed because aslString is reassigned in the loop and the anonymous
			// ExecutionInfo can only capture effectively final variables.
			final String faslString = aslString;
			
			ExecutionInfo executionInfo = new ExecutionInfo() {
				@Override
				public String getProject() {
					return projectName;
				}
				@Override
				public String getProgram() {
					return faslString;
				}
				@Override
				public Locale getLocale() {
					// The server receives the JVM's default locale, not one taken from the
					// properties.
					return Locale.getDefault();
				}
				@Override
				public String getDescription() {
					return "Execute Modeler generated ASL";
				}
				@Override
				public boolean isAsynchronous() {
					// Marking the execution synchronous lets the returned status be checked
					// immediately as the final outcome.
					return false;
				}	
			};
	
			ExecutionStatus status = analyticApi.submitExecution(executionInfo, listener);
	
			String statusCode = status.getStatusCode().getCode();
			// Only the completed code counts as success. Any other code is raised as
			// TaClientApiException carrying the code.
			if(!statusCode.equals(ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode())) {
				throw new TaClientApiException(ApplicationCode.UNKNOWN_ERROR, "execute ASL error "+statusCode);
			}
		} catch (ApiException e) {
			throw new TaClientApiException(ApplicationCode.UNKNOWN_ERROR, "execute ASL error");
		}
	}
}
