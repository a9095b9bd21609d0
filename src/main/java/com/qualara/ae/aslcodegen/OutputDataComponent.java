/*
 * Output step of a stream that knows where its data and its data model are written.
 * withOutputLocations returns a copy whose first file output location and data model location are
 * moved into given folders, keeping each file name. In that copy, the dataDestination and
 * dataModelDestination parameters are rewritten to the new paths as URIs. equals and hashCode add
 * the data model location and MIME type to the inherited comparison.
 */
package com.qualara.ae.aslcodegen;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.functional.MonadicIterable;
import com.qualara.utilities.path.Path;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OutputDataComponent extends ComponentCode {

	protected LocInfo dataModelLocation;
	protected String mimeType;
	
	private static final Logger log = LogManager.getLogger(OutputDataComponent.class);
	
	public OutputDataComponent(OutputDataComponent in){
		super(in.component);
		this.dataModelLocation = in.dataModelLocation;
	}
	
	public OutputDataComponent(StreamComponent component) {
		super(component);
	}
	
	private OutputDataComponent() {
	}
	
	@Override
	public OutputDataComponent copy() {
		OutputDataComponent ret = (OutputDataComponent)super.copy();
		ret.dataModelLocation = dataModelLocation;
		ret.mimeType = mimeType;
		return ret;
	}	
		
	/**
	 * Puts the data and the data model in the same folder.
	 */
	public OutputDataComponent withOutputLocations(Path dataOutputFolder) {
		return withOutputLocations(dataOutputFolder, dataOutputFolder);
	}

	/**
	 * As withOutputLocations(Path), with the data model relocated to its own folder.
	 */
	public OutputDataComponent withOutputLocations(Path dataOutputFolder, Path dataModelFolder) {
		OutputDataComponent out = (OutputDataComponent) copy();
		
		// use the first output location
		LocInfo dataLoc = out.outputLocations.size() > 0 ? out.outputLocations.get(0) : null;
		
		if (log.isEnabled(Level.DEBUG))
		    log.debug("OutputDataComponent.withOutputLocations: dataLoc=" + dataLoc);

		FileLocInfo
		    dataDestFile = null;
		
		// Only a FileLocInfo first location is moved; the copy's output locations become that
		// single relocated file, so /a/out.csv with folder /x becomes /x/out.csv.
		if (dataLoc != null &&
		   (dataLoc instanceof FileLocInfo)) {

		    FileLocInfo
		      dataLocFile = (FileLocInfo) dataLoc;
		    
		    dataDestFile = changePath(dataLocFile, dataOutputFolder);
		    
		    out.outputLocations.clear();
		    out.outputLocations.add(dataDestFile);
		}

		// Final copies of the destinations are needed because the anonymous parameter mapper below
		// reads them.
		FileLocInfo
		    dataDest = dataDestFile;
		
		DataModelFileLocInfo
		    dmLoc = null;
		
		// Without a data model location, a name is built from the data file name: out.csv gives
		// datamodel_out.csv.xml inside dataModelFolder. An existing location is cast to
		// FileLocInfo and moved to that folder under its own name.
		if (out.dataModelLocation == null) {
		    // a totally made-up name 
		    String
		        name = null;

		    if (dataLoc instanceof FileLocInfo) 
		      name = ((FileLocInfo) dataLoc).getPath().lastPart();

		    Path
                p = new Path("datamodel_" + name + ".xml");

		    dmLoc = new DataModelFileLocInfo(changePath(new DataModelFileLocInfo(p),dataModelFolder).getPath());
		}
		else {
		    FileLocInfo
		        loc = (FileLocInfo) out.dataModelLocation;

		    dmLoc = new DataModelFileLocInfo(changePath(loc, dataModelFolder).getPath());
		}

		final FileLocInfo
		    dataModelDest = dmLoc;
		
        out.dataModelLocation = (dataModelDest != null) ? new DataModelFileLocInfo(dataModelDest.getPath()) : null;
		  
		// The component is replaced by a copy whose parameters are mapped one by one.
		// dataDestination is rewritten only when the data location was a file, and all other
		// parameters pass through unchanged.
		out.component = new StreamComponent(out.component) {{
			this.parameters = new Parameters(new MonadicIterable<Parameter>(this.parameters).map(new Function1<Parameter,Parameter>(){
				public Parameter apply(Parameter p){
					if (p.getName().equals("dataDestination") && dataDest != null) {
					       if (log.isEnabled(Level.DEBUG))
					          log.debug("OutputDataComponent.withOutputLocations: dataDest=" + dataDest.getPath().asString());
						return Parameter.makeStringParam("dataDestination", dataDest.getPath().asUri());
					}
					if (p.getName().equals("dataModelDestination") && dataModelDest != null) {
						return Parameter.makeStringParam("dataModelDestination", dataModelDest.getPath().asUri());
					}
					return p;
				}
			}));
		}};
		return out;
	}

	/**
	 * Remap address of the locationInfo to output folder
	 */
	private FileLocInfo changePath(FileLocInfo in, Path folder) {
		// Works on a copy of the input, placing its last path part under folder; null in gives
		// null out.
		if (in == null)
			return null;
		else {
			FileLocInfo n = in.copy();
			n = n.withPath(folder.appendPart(n.getPath().lastPart()));
			return n;
		}
	}

	@Override
	protected Code build() {
		return new OutputDataComponent();
	}

	/*
	 * Accessors
	 */

	/**
	 * @return the dataModelLocation
	 */
	public LocInfo getDataModelLocation() {
		return dataModelLocation;
	}

	/**
	 * @return the mimeType
	 */
	public String getMimeType() {
		return mimeType;
	}

	@Override
	public int hashCode() {
		// Extends the inherited hash with the two fields added here, a null field counting as 0,
		// in step with equals.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((dataModelLocation == null) ? 0 : dataModelLocation.hashCode());
		result = prime * result + ((mimeType == null) ? 0 : mimeType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// An exact class match is required, so an instance of a subclass never equals an
		// OutputDataComponent.
		if (getClass() != obj.getClass())
			return false;
		OutputDataComponent other = (OutputDataComponent) obj;
		// Two null data model locations count as equal; the same rule applies to mimeType below.
		if (dataModelLocation == null) {
			if (other.dataModelLocation != null)
				return false;
		} else if (!dataModelLocation.equals(other.dataModelLocation))
			return false;
		if (mimeType == null) {
			if (other.mimeType != null)
				return false;
		} else if (!mimeType.equals(other.mimeType))
			return false;
		return true;
	}

	@Override
	public String asString(String tab) {
		String newTab = tab+"  ";
		StringBuilder sb = new StringBuilder(tab + "ComponentCode  {\n");
		sb.append(newTab + "component : " + component + "\n");
		sb.append(newTab + "inputContainers : " + inputContainers + "\n");
		sb.append(newTab + "outputContainers : " + outputContainers + "\n");
		sb.append(newTab + "outputLocations : " + outputLocations + "\n");
		sb.append(newTab + "outputLocations : " + outputLocations + "\n");
		sb.append(newTab + "dataModelLocation : " + dataModelLocation + "\n");
		sb.append(newTab + "mimeType : " + mimeType + "\n");
		sb.append(tab + "}");
		return sb.toString();
	}
}
