package com.qualara.ae.orchestrator.director;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.ae.orchestrator.utils.ChannelsUtils;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelFileLocInfo;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Result which is data, users can get as input/output streams or record channels<br>
 * {@link #getChannelName()} is useful in order to retrieve the channel used in the data provider, for example
 * when doing inserts in data base
 */
public class DirectorRecordsResult extends DirectorExecutionResults.Result {
	private static Logger log = Logger.getLogger(DirectorRecordsResult.class);
	
	//File System Provider
	private FileSystemProvider fs =(FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);
	
	private String parserName;

	private String channelName;
	
	private FileLocInfo dataLoc;
	
	protected Path dataModelLocation;
	
	protected boolean normalized = false;
	
	private RecordChannel recordChannel;
	
	/**
	 * Copy constructor
	 * @param copy
	 */
	public DirectorRecordsResult(DirectorRecordsResult copy) {
		// Copies the plain fields and dataLoc. The copy has no cached record channel,
		// so it builds its own channel on first use.
		type = ResultType.DATA;
		this.dataLoc = copy.dataLoc;
		this.location = copy.location;
		this.dataModelLocation = copy.dataModelLocation;
		this.parserName = copy.parserName;
		this.channelName = copy.channelName;
		this.normalized = copy.normalized;
	}
	
	/**
	 * Copy constructor with a new location
	 * @param copy
	 * @param loc
	 */
	public DirectorRecordsResult(DirectorRecordsResult copy, Path loc) {
		this(copy);
		// loc must not be null. It replaces the location string and the path of dataLoc.
		this.location = loc.asString();
		if (this.dataLoc != null)
			this.dataLoc = this.dataLoc.withPath(loc);
	}
	
	/**
	 * Build result from a location
	 * @param dataLoc
	 * @param dataModelLocation
	 * @param channelName
	 * @param parserName
	 */
	public DirectorRecordsResult(FileLocInfo dataLoc, Path dataModelLocation, String channelName, String parserName) {
		type = ResultType.DATA;
		this.dataLoc = dataLoc;
		// location stays null when dataLoc or its path is null.
		this.location = dataLoc!=null && dataLoc.getPath()!=null ? dataLoc.getPath().asString():null;
		
		//Resolve extension of file
		ReadWriteInjector.ReadWriteBuilder rwbuilder = ((ReadWriteInjector) ServiceRegistrar.get().getService(ReadWriteInjector.class))
			    .getBuilder();
		// A null or empty parserName falls back to the extension from the registered
		// ReadWriteInjector builder.
		this.parserName = parserName!=null && !parserName.isEmpty() ? parserName:rwbuilder.getExtension();		    
		this.channelName = channelName;
		
		//The data model might not exist
		this.dataModelLocation = dataModelLocation;
		//Trace
		if(log.isEnabledFor(Level.DEBUG))
			log.debug("Built result on: "+location);
		//Trace
		if(log.isEnabledFor(Level.DEBUG))
			log.debug("Parser info : " + parserName);
	}
	
	/**
	 * @return The data location
	 */
	public FileLocInfo getDataLoc() {
		return dataLoc;
	}

	/**
	 * @return The data model meta data
	 */
	protected DataModel readDM(){
		//Must contain a data model
		if(fs.exists(dataModelLocation) && !fs.getMetaData(dataModelLocation).isDir()){
			//Create
			DataModel d = new DataModel();
			// Any read or parse failure is logged as a warning and turned into a null model rather
			// than thrown. Callers must accept null.
			try{
				//Read
				d.fromXMLString(IOUtils.stringify(fs.readFile(dataModelLocation)));
			}
			catch(Exception e){
				if(log.isEnabledFor(Level.WARN))
					log.warn("Failed to read the data model from  "+dataModelLocation,e);
				return null;
			}
			//Return
			return d;
		}
		//Warn
		if(log.isEnabledFor(Level.WARN))
			log.warn("No data model was found scanning "+dataModelLocation);
		//Null
		return null;
	}

	/**
	 * @return True if normalized result
	 */
	public boolean normalized(){
		return normalized;
	}

	/**
	 * Set this result as normalized
	 * @return Reference to this
	 */
	public DirectorRecordsResult asNormalized(){
		// Changes this instance and returns it for chaining. Nothing in this class clears the flag
		// again.
		normalized = true;
		return this;
	}

	
	/**
	 * @return The channel which are we going to use in the records channel
	 */
	public String getChannelName() {
		return channelName;
	}

	/**
	 * @return Input stream of the result
	 */
	@Override
	public InputStream asInputStream(){
		return ChannelsUtils.asInputStream(dataLoc);
	}
	
	/**
	 * Built once and cached, so the data model is read only on the first call. Later calls return
	 * the same channel even if the files have changed since. Null when no parser reads the data
	 * (a format with a writer only, such as JSON).
	 */
	@Override
	public RecordChannel asRecordChannel() { 
		//Get
		if(recordChannel == null) {
			RecordChannelFileLocInfo rc = ChannelsUtils.buildRecordChannelFileLocInfo(dataLoc,readDM(),channelName);
			recordChannel = rc != null ? rc.getRecordChannel() : null;
		}
		//Return
		return recordChannel;
	}
	
	/**
	 * @return the name of the parser
	 */
	public String getParserName() {
		return parserName;
	}

	/**
	 * @return The location of the data model
	 */
	public Path getDataModelLocation() {
		return dataModelLocation;
	}

	@Override
	public void close() throws IOException {
		// Only a cached channel that is Closeable is closed. The field is not reset here.
		if(recordChannel instanceof Closeable)
			IOUtils.close((Closeable)recordChannel);
	}

	@Override
	public ContainerChannel asContainerChannel() {
		// Record results carry no containers, so callers must handle null.
		return null;
	}

	@Override
	public String toString() {
		return "DirectorRecordsResult [dataModelLocation=" + dataModelLocation + ", location=" + location
				+ "]";
	}
}
