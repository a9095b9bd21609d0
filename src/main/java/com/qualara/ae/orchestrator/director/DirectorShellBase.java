/*
 * Provides the shared base for shell runners that execute a director's code: it sets up the output
 * locations, passes container and shared-data locations to jobs through JobProperties, and turns
 * the files a run leaves behind into result descriptors. init must run first, because it stores
 * the shell context, the director code, the execution id and a user-scoped file system, and every
 * later method reads them. It also sends the post-execution write step to the execution's temp
 * folder. execute wraps the tracker, calls the invoke hook that subclasses override, and reports
 * whatever results come back as one LocInfo. The helpers are computeOutput, scanOutput and the
 * decorate and serialize methods.
 */
package com.qualara.ae.orchestrator.director;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.DirectorCode;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.aslcodegen.struct.ContainerData;
import com.qualara.ae.datacompressordef.DataCompressorCodec;
import com.qualara.ae.datacompressordef.DataCompressorService;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.executionshelldef.ShellContext;
import com.qualara.ae.executionshelldef.ShellRunner;
import com.qualara.ae.executionshelldef.ShellTrackerBase;
import com.qualara.ae.filesystem.FileSystemMeta;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.ae.orchestrator.executionplan.Utils;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.pathservice.PathService;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.ContextProperties;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.IdMapping;
import com.qualara.analyticframework.api.StreamExecutor;
import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.container.ContainerLocality;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.ContainerIterator;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.stream.Components;
import com.qualara.analyticframework.api.stream.DataConnections;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result;
import com.qualara.datamodel.DataModel;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.utilities.format.FormatReader;
import com.qualara.utilities.format.FormatWriter;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.functional.MonadicIterable;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.io.FileUtils;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.io.RuntimeIOException;
import com.qualara.utilities.mimetype.MimeType;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Subclasses supply the actual run by overriding invoke and use the protected helpers to build job
 * properties before the run and read back results after it.
 */
public abstract class DirectorShellBase implements ShellRunner {

	private static final Logger log = Logger.getLogger(DirectorShellBase.class);
	
	/**
	 * Director code taken from the shell context in init; null until init runs.
	 */
	protected DirectorCode execution;
	protected ShellContext setting;
	/**
	 * The constructor sets this to a base provider, and init replaces it with a copy scoped to the
	 * executing user.
	 */
	protected FileSystemProvider fs;
	protected String executionId;
	/**
	 * Handed to DirectorResultsLocInfo together with the results in execute; nothing in this class
	 * assigns it, so it is null unless a subclass sets it.
	 */
	protected DataModel preComputedOutputDataModel;
	private static final String CONTEXT_PATH= "context.path";

	/**
	 * Takes a provider that is not yet tied to a user; init derives the user-scoped provider from
	 * it.
	 */
	protected DirectorShellBase(FileSystemProvider fs)
	{
		this.fs = fs;
	}

	@Override
	public void init(ShellContext setting) {
		
		this.setting = setting;
		this.execution = (DirectorCode)setting.getExecution();
		this.executionId = setting.getExecutionInfo().getExecutionId();
		// Each call derives a new provider from the current fs, so calling init again scopes from
		// the already-scoped provider.
		this.fs = fs.createWithUser(setting.getExecutionInfo().getUser());
		analyzePostExecution();
	}

	/**
	 * Points the post-execution's write step at the execution temp folder under the context path.
	 * Without a write component, Utils.injectWriteComponent gets a function that prefixes each
	 * path. With one, a copy of it whose data and data-model outputs both point at that folder is
	 * appended to the post-execution.
	 */
	private void analyzePostExecution() {

		LocalExecution post = execution.getPostExecution();
		final PathService p = ServiceRegistrar.get().getService(PathService.class);
		final OutputDataComponent write = execution.getWriteComponent();
		
		if(write==null)
		{
			Utils.injectWriteComponent(post, new Function1<Path,Path>(){

				@Override
				public Path apply(Path arg) {
					// Resolved when the function is applied, not when it is built. For example,
					// context path /proj, temp location t and argument out give /proj/t/out.
					return setting.getExecutionInfo().getContextPath().
							concat(p.getExecutionTempLocation(executionId).
							concat(arg));
				}});
		}
		else
		{
			Path folder = setting.getExecutionInfo().getContextPath().
				concat(p.getExecutionTempLocation(executionId)) ;
			OutputDataComponent injected = write.withOutputLocations(folder,folder);
			post.add(injected);
		}
	}

	@Override
	public void execute(final ExecutionTracker tracker) {
		// invoke receives the wrapped tracker, but completion is reported to the original tracker
		// below, so only progress updates are rescaled.
		ExecutionTracker progressableTracker = new ShellTrackerBase(tracker)
		{
			@Override
			public void notifyProgress(final ExecutionProgress progress) {
				super.notifyProgress(new ExecutionProgress()
				{
					@Override
					public float getPercent() {
						// Progress from invoke is multiplied by 0.9, so a reported 1.0 becomes 0.9
						// and a reported 50 becomes 45.
						return 0.9f * progress.getPercent();
					}});
			}
			
		};
		Collection<Result> results = invoke(progressableTracker);

		// A null result collection means no completion notification at all; the default empty list
		// still produces a completion with zero results.
		if( results != null )
		{
			if (log.isEnabledFor(Level.DEBUG))
	            log.debug("Done execution: [" + results.size()+"] : "+results);
			DirectorExecutionResults eRes = new DirectorExecutionResults(results);
	
			// All results are packed into a single DirectorResultsLocInfo, so the tracker always
			// receives an array with exactly one entry.
			tracker.notifyCompleted(new ExecutionResults(new LocInfo[]{new DirectorResultsLocInfo(eRes,preComputedOutputDataModel)}));
		}
	}

	/**
	 * Default hook returns an empty, non-null list, so a subclass that does not override it still
	 * completes with no results.
	 */
	protected Collection<Result> invoke(ExecutionTracker tracker) {
		
		return new ArrayList<Result>(0);
	}
	
	/**
	 * Writes the fork id only when one was found; otherwise any value already stored under
	 * propName stays unchanged.
	 */
	protected void pushForkId(String propName, OutMeta meta, JobProperties jobProps )
	{
		String forkId = meta.getForkId();
		if (forkId != null)
			jobProps.put(propName, forkId);
	}

	protected OutMeta computeOutput(LocalExecution execution, LocalExecution toAugment, 
			String jobStreamName, JobProperties jobProps ) {
		return computeOutput( execution,  toAugment,  jobStreamName,
				jobProps,false);
	}
	
	/**
	 * Splits the members of execution. Each OutputDataComponent is serialized into jobProps under
	 * jobStreamName with its writeHeader parameter removed, so with several write components the
	 * last one wins. All other members are appended to a copy of toAugment. Returns the resulting
	 * stream (null when empty), the fork id and the output paths.
	 */
	public OutMeta computeOutput(LocalExecution execution, LocalExecution toAugment, 
			String jobStreamName, JobProperties jobProps, boolean fork ) {
		if( log.isEnabledFor(Level.DEBUG) )
			log.debug("Computing output locations");
		// Element 1 is the data destination and element 2 the data-model destination, matching the
		// OutMeta constructor arguments.
		Tuple2<Path,Path> out = computeOutputLocations(execution, jobProps);
		LocalExecution augmented = toAugment.copy();
		boolean changed = false;
		String forkId = null;
		List<Code> members = execution.getMembers();
		if( log.isEnabledFor(Level.DEBUG) )
			log.debug("Lookup in "+members.size()+" code nodes.");
		for( Code code : members) {

			if (code instanceof OutputDataComponent) {
				
				OutputDataComponent oc = 
				new OutputDataComponent((OutputDataComponent)code)
				{
					{
						// Initializer blocks replace the copied protected component and parameters
						// fields, so only the copy loses writeHeader.
						component = new StreamComponent(component)
						{
							{
								parameters = new Parameters(new MonadicIterable<Parameter>(parameters).filter(new Function1<Parameter,Boolean>(){

									@Override
									public Boolean apply(Parameter p) {
										return !p.getName().equals("writeHeader");
									}}));
							}
						};
					}};
				// The write component is wrapped as a one-component execution so it can be
				// serialized as a stream XML string.
				LocalExecution ex = new LocalExecution(new ComponentCode[]{oc});

				jobProps.put(jobStreamName, ex.toExecutionStream().toXmlString());
				continue;
			}
			// With fork set, this runs once, just before the first non-write member is appended:
			// the copy's current last component is marked to output to the application and its id
			// becomes the fork id. If the copy is empty, changed is still set and forkId stays
			// null.
			if (!changed && fork) {
				changed = true;
				ComponentCode last = augmented.getLastComponent();
				if (last!=null)
				{
					last.markOutputsToApplication();
					forkId = last.getComponent().getId();
				}
			}
			augmented.add(code);
		}
		
		if( log.isEnabledFor(Level.DEBUG) )
			log.debug("Augmented size "+augmented.getMembersNumber());

		if( log.isEnabledFor(Level.DEBUG) )
			log.debug("Fork ID : "+forkId);
		// Callers receive a null augmented stream instead of an empty one.
		if( augmented.getMembersNumber()==0 ) augmented = null;
		
		return new OutMeta(forkId, augmented, out._1(), out._2());		 	
	}

	/**
	 * Returns (data destination, data-model destination), in the reverse of the order the two are
	 * computed here. Relative paths are made absolute against the context path; for example,
	 * out/dm with context /proj becomes /proj/out/dm.
	 */
	public Tuple2<Path,Path> computeOutputLocations(LocalExecution execution, JobProperties jobProps) {

		LocInfo dmLoc = execution.getOutputDataModelLocation();
		Collection<LocInfo> dataLoc = execution.getOutputLocations();

		ExecutionInfo info = setting.getExecutionInfo();
		PathService ps = ServiceRegistrar.get().getService(PathService.class);

		// An explicit data-model location is cast to FileLocInfo, so any other LocInfo type throws
		// ClassCastException. Without one, the project temp location for the execution.id property
		// is used.
		Path userDataModelDestination = dmLoc != null ? ((FileLocInfo) dmLoc).getPath() : ps.getProjectTempDataModelLocation(jobProps.get("execution.id"));

		if (!userDataModelDestination.isAbsolute())
			userDataModelDestination = info.getContextPath().concat(userDataModelDestination).asAbsolute();

		FileLocInfo dataLocation = null;

		if (dataLoc != null) {
			for (LocInfo locationInfo : dataLoc) {
				// The exact class comparison skips FileLocInfo subclasses, and the first exact
				// match is used.
				if (FileLocInfo.class == locationInfo.getClass()) {
					dataLocation = (FileLocInfo) locationInfo;
					if (log.isEnabledFor(Level.DEBUG))
						log.debug("Shell output data location: " + dataLocation);
					break;
				}
			}
		}

		// Falls back to the project temp data location when no usable file location was found.
		Path userDataDestination = (dataLocation == null || dataLocation instanceof DataModelFileLocInfo) ? ps.getProjectTempDataLocation(jobProps.get("execution.id")) : dataLocation.getPath();

		if (!userDataDestination.isAbsolute())
			userDataDestination = info.getContextPath().concat(userDataDestination).asAbsolute();

		return new Tuple2<Path,Path>(userDataDestination, userDataModelDestination);

	}
	/**
	 * Builds results from what the run wrote. Data files and their data models become
	 * DirectorRecordsResult; if there is no data, a lone data model becomes
	 * DirectorDataModelResult. Container folders, the execution's shared containers and non-empty
	 * declared output containers are also added. It uses a provider scoped to the given user, not
	 * the fs field.
	 */
	protected List<Result> scanOutput(User user, Path dataLocation, Path dataModelLocation) {

		FileSystemProvider fs = 
				ServiceRegistrar.get().getService(FileSystemProvider.class).createWithUser(user);

		List<Result> res = new ArrayList<Result>();
		Set<Tuple2<String,String>> distinct = new HashSet<Tuple2<String,String>>();

		OutputDataComponent writeComponent = execution.getWriteComponent();
		String mimeTypeParser = writeComponent!=null?writeComponent.getMimeType():null;
		String rootParser;
		Class<? extends DataCompressorCodec> compressor = null;

		// Without a data folder, only the first entry of the data-model folder is read, as
		// data-model XML; an empty folder adds nothing.
		if (dataLocation == null || !fs.exists(dataLocation) ) {
			if (log.isEnabledFor(Level.DEBUG))
				log.debug("No data was generated");
			if( dataModelLocation!=null && fs.exists(dataModelLocation) )
			{
				List<Path> content = fs.readFolder(dataModelLocation);
				dataModelLocation = content.isEmpty() ? null : dataModelLocation.appendPart(content.get(0).toString());
				if( dataModelLocation!=null && fs.exists(dataModelLocation) )
				{
					DataModel d = new DataModel();
					d.fromXMLString(IOUtils.stringify(fs.readFile(dataModelLocation)));
					res.add(new DirectorDataModelResult(d, dataModelLocation));
				}
			}
		} else {
			List<Path> content = fs.readFolder(dataLocation);
			if (log.isEnabledFor(Level.DEBUG))
				log.debug("Handling data location: " + dataLocation);
			// The root parser comes from the data location's own extension. If that extension
			// names a registered compressor, the inner extension is used instead: a last part
			// split into out.csv and gz first gives gz, then csv.
			rootParser = FileUtils.getNameAndExtension(dataLocation.lastPart())._2();
			final DataCompressorService compressorService = (DataCompressorService) ServiceRegistrar.get().getServiceOrNull(DataCompressorService.class);
			if( compressorService!=null )
			{
				compressor = compressorService.byName(rootParser);
				if (compressor != null)
				{
					String lastPart = FileUtils.getNameAndExtension(dataLocation.lastPart())._1();
					if (FileUtils.getNameAndExtension(lastPart)._2().length() > 0)
						rootParser = FileUtils.getNameAndExtension(lastPart)._2();
				}
			}
			for (Path path : content) {
				String loc = path.asString();
				if (log.isEnabledFor(Level.DEBUG))
					log.debug("handling data content: " + loc);
				// Only entries named part*, containers* or something else are told apart; others
				// are logged as unknown and ignored.
				if (loc.startsWith("part")) {
					Tuple2<String, String> ne = FileUtils.getNameAndExtension(loc);

					String fileExtension = (String) ne._2();
					String parser = "";
					IODataService parserService = (IODataService) ServiceRegistrar.get().getService(IODataService.class);
					// Parser priority: the entry's own extension if a parser is registered for it,
					// then the root parser if registered, then the write component's MIME type,
					// which may be null.
					if( fileExtension!=null && !fileExtension.isEmpty() && parserService.hasRegisteredParser(fileExtension) )
						parser = fileExtension;
					else if( rootParser!=null && !rootParser.isEmpty() && parserService.hasRegisteredParser(rootParser) )
						parser = rootParser;
					else
						parser = mimeTypeParser;
					Path p = dataLocation.concat(path);
					FileSystemMeta m = fs.getMetaData(p);
					// A part directory is kept under its own name, but plain part files all
					// collapse to ".", so a folder of part files yields one result per parser. The
					// set removes duplicate (name, parser) pairs.
					if( m.isDir() ) distinct.add(new Tuple2<String, String>(loc, parser));
					else distinct.add(new Tuple2<String, String>(".", parser));
				} else if (loc.startsWith("containers")) {
					Path p = dataLocation.concat(path);
					if (log.isEnabledFor(Level.DEBUG))
						log.debug("We have temporary output containers in : " + p);
					res.add(new SharedDirectorContainerResult(user,setting.getLocale(),p));
				} else {
					if (!log.isEnabledFor(Level.WARN))
						continue;
					log.warn("Unknown data content : " + path.asString());
				}
			}
								
			for( Tuple2<String, String> t : distinct )
			{
				String name = t._1();
				String parserName = t._2();
				String channelName = name;
				DataModel d = null;
				Path scannedDM = dataModelLocation;
				
				if( scannedDM!=null && fs.exists(scannedDM) ) {
					FileSystemMeta dmMeta = fs.getMetaData(scannedDM);
					if( dmMeta.isDir() ) {
						// The channel name is the third dash-separated token cut at its first dot,
						// for example part-r-sales.csv gives sales. When the data-model location
						// is a folder, the first listed file whose name starts with that channel
						// is chosen.
						String[] split = name.split("-");
						if( split.length>2 ) {
							channelName = split[2]; // third dash-separated part is the channel name
							int pos = channelName.indexOf(".");
							if( pos>-1 ) channelName = channelName.substring(0,pos);
							List<Path> dmFileNames = fs.readFolder(scannedDM);
							if( dmFileNames!=null && !dmFileNames.isEmpty()) {
								for(Path dmFile : dmFileNames ) {
									if( dmFile.asString().startsWith(channelName) ) {
										scannedDM = dataModelLocation.concat(dmFile);
										break;
									}
								}
							}
							else if (log.isEnabledFor(Level.ERROR))
								log.error("No data model was found scanning " + scannedDM);
						} 
						else scannedDM = dataModelLocation.appendPart("_");
							
					}
					// If no file matched, scannedDM is still the folder, so this logs an error and
					// the result carries the folder path.
					if( fs.exists(scannedDM) && !fs.getMetaData(scannedDM).isDir()) {
						d = new DataModel();
						d.fromXMLString(IOUtils.stringify(fs.readFile(scannedDM)));
					} else {
						if (log.isEnabledFor(Level.ERROR))
							log.error("No data model was found scanning " + scannedDM);
					}
				} else {
					String[] split = name.split("-");
					if( split.length>2 ) {
						channelName = split[2]; // third dash-separated part is the channel name
						int pos = channelName.indexOf(".");
						if( pos>-1 ) channelName = channelName.substring(0,pos);
					} 
				}
				
				// For the "." entry this resolves to the data folder itself.
				Path dataPath = dataLocation.concat(new Path(name));
				FileLocInfo fli = new FileLocInfo(dataPath);
				
				// Parser and decompressor read properties are attached only when a parser name is
				// known, so a compressor alone is not recorded.
				if( parserName!=null && !parserName.isEmpty() ) {
					Properties parserProps = new Properties();
					Parser p = null;
					try {
						p = ((IODataService)ServiceRegistrar.get().getService(IODataService.class)).createParser(parserName);
					} catch( Exception e ) {
						if( log.isEnabledFor(Level.WARN) )
							log.warn("Unable to create parser for extension " + parserName, e);
					}
					if (p != null) {
						parserProps.put("name", p.getName());
						parserProps.put("class", p.getClass().getName());
						fli.getReadProps().put("parser", parserProps);
					} else if( log.isEnabledFor(Level.WARN) )
						log.warn("Unable to find parser class for extension " + parserName);
					if( compressor!=null ) {
						Properties compressorProps = new Properties();
						compressorProps.put("class", compressor.getName());
						fli.getReadProps().put("decompressor", compressorProps);
					}
				}
				
				if (log.isEnabledFor(Level.DEBUG))
					log.debug("Build records result of: [" + dataPath.asString() + "," + scannedDM + "]");
				res.add(new DirectorRecordsResult(fli, scannedDM, channelName, parserName));
			}
		}
		// Process shared containers
		Path executionIdPath = OrchestratorUtils.makeFullTempLocation(setting.getExecutionInfo().getContextPath(), executionId);
		// Shared containers are checked whether or not data was found, under the execution temp
		// location in sharedContainers/containersMOut and containersROut.
		Path sharedMContainersPath = executionIdPath.appendPart("sharedContainers").appendPart("containersMOut");
		if (fs.exists(sharedMContainersPath)) {
			if (log.isEnabledFor(Level.DEBUG))
				log.debug("We have temporary output containers in : " + sharedMContainersPath);
			res.add(new SharedDirectorContainerResult(user,setting.getLocale(),sharedMContainersPath));
		}
		Path sharedRContainersPath = executionIdPath.appendPart("sharedContainers").appendPart("containersROut");
		if (fs.exists(sharedRContainersPath)) {
			if (log.isEnabledFor(Level.DEBUG))
				log.debug("We have temporary output containers in : " + sharedRContainersPath);
			res.add(new SharedDirectorContainerResult(user,setting.getLocale(),sharedRContainersPath));
		}
		// Process output containers
		Collection<ContainerData> outContainers = setting.getExecution().getOutputContainers();
		if (outContainers != null)
			for( ContainerData outContainer : outContainers ) {
				Path containerPath = outContainer.locationAsPath();
				// A declared output container counts only if it exists and is a folder or a
				// non-empty file; zero-byte files are skipped.
				if (fs.exists(containerPath) && (fs.getMetaData(containerPath).isDir() || fs.getMetaData(containerPath).getSize()!=0 )) {
					if (log.isEnabledFor(Level.DEBUG))
						log.debug("We have an output container : " + containerPath);
					res.add(new DirectorContainerResult(user,setting.getLocale(),containerPath));
				}
			}
		
		return res;
	}

	/**
	 * Stores each component's input container locations under keys built as inCont + key + @ + id
	 * + @ + container name. The id is the component id, or its position in codes when that is
	 * null; null and non-component entries still advance the position. For example, key X, null id
	 * at position 2 and container lookup give inContX@2@lookup.
	 */
	protected void decorateConfigWithInputContainers(Iterable<Code> codes, JobProperties jobProps, String key) {

		int id = 0;

		Set<String> containersEmittedByComponents = new HashSet<String>();

		for (Code code : codes) {

			if (code == null || !(code instanceof ComponentCode)) {
				++id;
				continue;
			}

			ComponentCode execCode = (ComponentCode) code;

			String idForMapping = execCode.getComponent().getId() == null ? ("" + id) : execCode.getComponent().getId();

			// A container is skipped when an earlier component in the sequence emitted the same
			// location, because outputs are recorded only after the current component's inputs
			// have been processed.
			for (ContainerData container : execCode.getInputContainers()) {

				// Filter intermediate containers within
				// already connected components.

				if (containersEmittedByComponents.contains(container.locationAsString())) {
					continue;
				}
				jobProps.put("inCont" + key + "@" + idForMapping + "@" + container.getName(), container.locationAsString());

			}

			for (ContainerData container : execCode.getOutputContainers()) {

				containersEmittedByComponents.add(container.locationAsString());
			}

			++id;
		}

		return;
	}

	/**
	 * Returns a copy of stream in which each component's parameters are filtered and then passed
	 * through transform together with their component. A dataModelDestination parameter is dropped
	 * when projectPath/value/channelName already exists, for example /proj/dm/sales for value dm
	 * and channel sales. That parameter's value must be a StringParamValue or the cast fails.
	 */
	public static ExecutionStream processOutputPaths(ExecutionStream stream, final Path projectPath, final String channelName, final Function1<Tuple2<StreamComponent,Parameter>, Parameter> transform) {
		FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
		final ExecutionStream res = new ExecutionStream(stream)
		{
			{
				components = new Components(new MonadicIterable<StreamComponent>(getComponents()).map(new Function1<StreamComponent,StreamComponent>(){

					@Override
					public StreamComponent apply(final StreamComponent comp) {
						return new StreamComponent(comp)
						{
							{
								Iterable<Parameter> filter = new MonadicIterable<Parameter>(this.parameters).filter(new Function1<Parameter, Boolean>() {
									@Override
									public Boolean apply(Parameter p) {
										if( p.getName().equals("dataModelDestination")) {
											Path value = projectPath.concat(new Path((String) ((StringParamValue) p.getValue()).getValue())).appendPart(channelName);
											return !fs.exists(value);
										}
										return true;
									}
								});
								parameters = new Parameters(new MonadicIterable<Parameter>(filter).map(new Function1<Parameter,Parameter>(){

									@Override
									public Parameter apply(Parameter p) {
										return transform.apply(new Tuple2<StreamComponent, Parameter>(comp,p));
									}}));
							}
						};
					}}));
			}
		};
		return res;
	}

	/**
	 * Returns path unchanged when the provider already sees it. Otherwise the file is read through
	 * the local java.io file system and copied to
	 * contextPath/executionId/tempLocationName/.containers/name. On a read or copy failure it logs
	 * a warning and returns null.
	 */
	private Path copyFromLocal(String name, Path path) {

		if( !fs.exists(path) ) {
			Path executionIdPath = setting.getExecutionInfo().getContextPath().appendPart(executionId);
			Path executionTmpPath = executionIdPath.appendPart(execution.getTempLocationName()).appendPart(".containers").appendPart(name);
		    InputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(path.asString()));
				fs.createFile(in,executionTmpPath,true);
				return executionTmpPath;
			} catch (Exception e) {
				if( log.isEnabledFor(Level.WARN) )
					log.warn("Cannot read container from "+path,e);
			} finally {
				IOUtils.close(in);
			}
	
			return null;
		}

		return path;
	}
	
	/**
	 * Carries the result of computeOutput. The read and write methods handle only the two
	 * destinations, as UTF strings with the data path first, so a read instance has a null fork id
	 * and stream; both paths must be non-null before write.
	 */
	public static class OutMeta implements FormatWriter<DataOutput>, FormatReader<DataInput>
	{
		String forkId;
		Path dataDestination;
		Path dataModelDestination;
		LocalExecution augmentedStream;
		
		public OutMeta() { }
		public OutMeta(String forkId, LocalExecution augmentedStream, Path dataDestination, Path dataModelDestination) {
			this.forkId = forkId;
			this.augmentedStream = augmentedStream;
			this.dataDestination = dataDestination;
			this.dataModelDestination = dataModelDestination;
		}
		public LocalExecution getAugmentedStream() {
			return augmentedStream;
		}
		public String getForkId() {
			return forkId;
		}
		public Path getDataDestination() {
			return dataDestination;
		}
		public Path getDataModelDestination() {
			return dataModelDestination;
		}
		@Override
		public void read(DataInput format) {
			try {
				dataDestination = new Path(format.readUTF());
				dataModelDestination = new Path(format.readUTF());
			} catch (IOException e) {
				throw new RuntimeIOException(e);
			}
		}
		@Override
		public void write(DataOutput format) {
			try {
				format.writeUTF(dataDestination.asString());
				format.writeUTF(dataModelDestination.asString());
			} catch (IOException e) {
				throw new RuntimeIOException(e);
			}
			
		}
	}

	/**
	 * For each application input container channel, walks its containers. Local containers are
	 * copied in if needed and stored under inCont + key + @ + idPrefix + id + @ + name. Containers
	 * named sharedContainer are stored under an inSharedCont key with their storePath metadata.
	 */
	protected void decorateConfigWithStreamInputContainers(final ExecutionStream stream, JobProperties jobProps, String key,String idPrefix) {
		if (stream != null) {
			IdMapping<ContainerChannel> inputContainers = stream.getApplicationInputContainers();
			if(inputContainers!=null){
				for (String id : inputContainers.getIdsSet()) {
					ContainerChannel cc = inputContainers.getItem(id);

					ContainerIterator cIt = cc.getContainerIterator();
					int count = 0;
					while (cIt.hasNext()) {
						ReadableContainer cont = cIt.next();
						if (cont instanceof ContainerLocality)
						{
							ContainerLocality cid = (ContainerLocality)cont;
							Path path = new Path(cid.getLocation());
							// count advances for every container, including unknown ones, so for
							// channel id n1 the second container is always copied as n1-1.con.
							Path newPath = copyFromLocal(id+"-"+count+".con", path);
							ContainerData cd = new ContainerData(new FileLocInfo(newPath),cid.getName(),false);
							String k = "inCont" + key + "@" +idPrefix+ id + "@" + cd.getName();
							jobProps.put(k, cd.locationAsString());
						}
						else if("sharedContainer".equals(cont.getName())){
							String storePath =cont.getMetaData().getAttribute("storePath");
							ContainerData cd = new ContainerData(new FileLocInfo(new Path(storePath)),"sharedContainers",false);
							String k = "inSharedCont" + key + "@" +idPrefix+ id + "@" + cd.getName();
							jobProps.put(k, cd.locationAsString());
						}
						else if( log.isEnabledFor(Level.ERROR) )
							log.error("Unknown input container : "+cont);
						count++;
					}
				}
			}
		}
	}
	/**
	 * For each application input data id, takes only the first record channel, writes it under
	 * sharedDataPath by running a writing stream to completion, and records prefix+id&channel in a
	 * pipe-separated list. For example, ids a (channel x) and b (channel y) with prefix p give
	 * pa&x|pb&y. Ids with no channel add nothing, but the folder and path property are still
	 * created.
	 */
	protected JobProperties serializeStreamSharedDatas(final ExecutionStream stream, 
			JobProperties jobProps, String shareDataPathPropName,String shareDataIdListPropName,Path sharedDataPath ,String idPrefix) {
		if (stream != null) {
			IdMapping<TraversableBuilder<RecordChannel>> sharedDatas = stream.getApplicationInputData();
			if(sharedDatas!=null){
				fs.createFolder(sharedDataPath, true);
				jobProps.put(shareDataPathPropName, sharedDataPath.asUri());
				
				StringBuilder sbIdList =new StringBuilder();
				boolean isFirst=true;
				for (String id : sharedDatas.getIdsSet()) {
					TraversableBuilder<RecordChannel> recordChannelsBuilder = sharedDatas.getItem(id);
					// The traversable comes from build(), and next() consumes the channel, so the
					// executor below gets its own builder over that single channel.
					Traversable<RecordChannel> recordChannels = recordChannelsBuilder.build();
					
					if(recordChannels.hasNext()){
						//Only save 1st record channel
						RecordChannel recordChannel = recordChannels.next();
						if(isFirst){
							isFirst = false;
						}else{
							sbIdList.append('|');
						}
						sbIdList.append(idPrefix).append(id).append('&').append(recordChannel.getName());
						ExecutionStream writingStream = getWritingStream(recordChannel, 
								jobProps, id, sharedDataPath,idPrefix);
						StreamExecutor executor = StreamExecutor.newExecutor(new ExecutionStream(writingStream)
							{
								{
									applicationInputData = new IdMapping<TraversableBuilder<RecordChannel>>(){{this.mapId(id, AFUtils.toTraversableBuilder(new RecordChannel[]{recordChannel}));}};
								}
							}
							, new ExecutionContext()
							{
								// The executor context exposes the user-scoped provider under the
								// FileSystemProvider class name, returns paths unresolved, and
								// reuses the shell's seed and execution id.
								protected ContextProperties props;
								
								{
									props = new ContextProperties();
									props.put(FileSystemProvider.class.getName(), fs);
								}
								
								@Override
								public ContextProperties getProperties() {
									return props;
								}

								@Override
								public String getExecutionId() {
									return executionId;
								}

								@Override
								public String resolvePath(String path) {
									return path;
								}

								@Override
								public int getContextSeed() {
									return setting.getContextSeed();
								}}, setting.getAFExecutionConfig());
						// Runs synchronously, so each channel is fully written before the next id
						// is handled.
						executor.executeAndTerminate();
					}
				}
				jobProps.put(shareDataIdListPropName, sbIdList.toString());
			}
		}
		return jobProps;
	}
	/**
	 * Builds the stream that writes one record channel. If there is no output.formatter.stream
	 * property, it builds a single datawrite component with id nodeid, whose destination is
	 * sharedDataPath, wired to application. The writer class depends on whether the builder's MIME
	 * type is the Hadoop sequence-file type.
	 */
	private ExecutionStream getWritingStream(RecordChannel channel, JobProperties jobProperties, String nodeid,
			Path sharedDataPath,String idPrefix) {
		String channelName = channel.getName();
		if (log.isEnabledFor(Level.DEBUG))
			log.debug("Channel name " + channelName);
		String afStream = jobProperties.get("output.formatter.stream");
		ExecutionStream stream = new ExecutionStream();
		final ReadWriteInjector.ReadWriteBuilder rwbuilder = ((ReadWriteInjector)ServiceRegistrar.get().getService(ReadWriteInjector.class)).getBuilder();
		String writerClass = rwbuilder.getMimeType().equals(MimeType.APPLICATION_VND_HADOOP_SEQUENCE_FILE.getMimeType())?
							"com.qualara.ae.seqwriter.SeqWriter":
							"com.qualara.ae.asbfwriter.AsbfWriter";
		if (afStream == null) {
			stream = new ExecutionStream(
					new Components(new StreamComponent[] { new StreamComponent() 
							{
								{
									id = nodeid;
									componentId = "datawrite";
									moduleId = "datawrite";
									parameters = OrchestratorUtils.buildDefaultWriterParameters(writerClass,
											Parameter.makeStringParam("dataDestination", sharedDataPath.asUri()), null); 
								}
							} }), new DataConnections().connect(nodeid, "application"), null);
		} else {
			stream.fromXMLString(afStream);
		}
		// Process the write stage parameters
		stream = processOutputPaths(stream, new Path(jobProperties.get("context.path")), channelName,
				new Function1<Tuple2<StreamComponent, Parameter>, Parameter>() {
					@Override
					public Parameter apply(Tuple2<StreamComponent, Parameter> p) {
						Parameter param = p._2();
						String name = param.getName();
						Path value = null;
						if( name.equals("dataDestination")) {
							// Skip if Struct param
							if( param.getValue() instanceof StructParamValue )
								return param;
							value = new Path((String) ((StringParamValue) param.getValue()).getValue());
						} else if( name.equals("dataModelDestination") ) {
							value = new Path((String) ((StringParamValue) param.getValue()).getValue());
						} else
							return param;
						String nameByChannel = name.equals("dataDestination") ? channelName + "." + rwbuilder.getExtension() : channelName + ".xml"; 
						String dest = value.appendPart(idPrefix+nodeid).appendPart(nameByChannel).asUri();
						if( log.isEnabledFor(Level.DEBUG) )
							log.debug((name.equals("dataDestination") ? "Data Destination: " : "dataModelDestination: ") + dest);
						return Parameter.makeStringParam(name, dest);
					}
				});
		return new ExecutionStream(stream)
		{
			{
				// The channel is bound to the first start node of the connections, so a stream
				// with no start nodes throws NoSuchElementException here.
				String startId = dataConnections.getStartNodes().iterator().next();
				applicationInputData = new IdMapping<TraversableBuilder<RecordChannel>>(){{this.mapId(startId, AFUtils.toTraversableBuilder(new RecordChannel[]{channel}));}};
			}
		};
	}
}
