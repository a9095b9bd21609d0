/*
 * Holds an ordered list of component code segments that run as one local stream, and turns them
 * into an ExecutionStream. Constructors, add and insert fill the member list, and each append also
 * updates the tracked output data model. The copy-style methods (withBranch,
 * excludeWriteComponent, withInputLocations) return altered copies. toExecutionStream walks the
 * members in order and gives each one its position as an id when it has none. It then chains data
 * connections and links containers whose location strings match. getOutputContainersById uses the
 * same fallback id, so its lookups agree with the built stream.
 */
package com.qualara.ae.aslcodegen;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.struct.ContainerData;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.stream.Components;
import com.qualara.analyticframework.api.stream.ContainerConnections;
import com.qualara.analyticframework.api.stream.DataConnections;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.collections.IterableUtils;
import com.qualara.utilities.functional.Tuple2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LocalExecution extends ExecutionCode {

	private static Logger log = LogManager.getLogger(LocalExecution.class);
	
	public LocalExecution(LocalExecution exml) {
		super(exml);
	}
	
	/**
	 * Each stream component is wrapped in a ComponentCode and appended through add, so the output
	 * data model ends up as that of the last component.
	 */
	public LocalExecution(ExecutionStream stream) {
		for (StreamComponent sc : stream.getComponents()) {
			add(new ComponentCode(sc));
		}
	}
	
	public LocalExecution(ComponentCode... ops) {
		for (ComponentCode op : ops) { add(op); }
	}

	public LocalExecution(Iterable<ComponentCode> ops) {
		for (ComponentCode op : ops) { add(op); }
	}

	@Override
	public LocalExecution copy() {
		LocalExecution ret = (LocalExecution)super.copy();
		return ret;
	}
	
	@Override
	protected Code build() {
		// Supplies the blank instance that the inherited copy fills in; copy then only narrows the
		// type.
		return new LocalExecution();
	}

	/**
	 * Returns a copy whose input locations are all moved to the given branch. Each InputDataComponent
	 * of the copy is replaced by its own withBranch copy, so this object's members keep their
	 * locations.
	 */
	public LocalExecution withBranch(String branch) {
		LocalExecution copy = copy();
		List<LocInfo> nl = new ArrayList<>();	
		for (LocInfo loc : copy.inputLocations) {
			nl.add(loc.withBranch(branch));
		}
		// Members are swapped in place by index, so their order is kept; that order drives the
		// data connections in toExecutionStream.
		for (int i = 0; i < copy.members.size(); i++) {
			if (copy.members.get(i) instanceof InputDataComponent) {
				copy.members.set(i, ((InputDataComponent)copy.members.get(i)).withBranch(branch));
			}
		}
	
		copy.inputLocations = nl;
		return copy;
	}
	
	public LocalExecution setStreamName(String streamName) {
		super.setStreamName(streamName);
		return this;
	}

	/**
	 * Splits off the write step. The returned copy keeps every member except the
	 * OutputDataComponent ones and has no output locations or data model location. The second
	 * value is the OutputDataComponent found: the last one if there are several, or null if there
	 * are none.
	 */
	public Tuple2<LocalExecution, OutputDataComponent> excludeWriteComponent() {
		LocalExecution ret = (LocalExecution)super.copy();
		OutputDataComponent write = null;
		
		// A fresh list is needed so that dropping the write member does not touch this object's
		// member list.
		ret.members = new ArrayList<>();
		for (Code c : members) {
			if (c instanceof OutputDataComponent){
				write = (OutputDataComponent)c;
			} else {
				ret.members.add(c);
			}
		}
		
		ret.outputLocations.clear();
		ret.outputDataModelLocation = null;
		
		return new Tuple2<>(ret, write);
	}
	
	public String getName() {
		return "local";
	}

	@Override
	public LocalExecution add(Code segment) {
		super.add(segment);
		// Assigned even when the segment's model is null, so the tracked model always follows the
		// most recently added segment.
		outputDataModel = segment.getOutputDataModel();
		return this;
	}
	
	@Override
	public LocalExecution insert(Code segment, int pos) {
		int size = members.size();
		super.insert(segment, pos);
		// Only an insert at the end changes the output data model, and only when the segment has
		// one; for example, pos 3 into 3 members counts as the end. Inserts in the middle leave
		// the model as it is.
		if (size == pos && segment.getOutputDataModel() != null){
			outputDataModel = segment.getOutputDataModel();		
		}
		return this;
	}
	
	/**
	 * Every member is cast to ComponentCode; input containers whose location string is null or
	 * empty are left out.
	 */
	public List<ContainerData> getStreamInputContainers(){		
		List<ContainerData> ret = new ArrayList<ContainerData>();
	
		for (Code c : members) {
			ComponentCode cc = (ComponentCode)c;			
			Collection<ContainerData> inputContainers = cc.getInputContainers();
			for (ContainerData containerData : inputContainers) {				
				String uri = containerData.locationAsString();				
				if(uri != null && !uri.isEmpty()){					
					ret.add(containerData);
				}		
			}
		}
		return ret;
	}
	
	/**
	 * Applies the same filtering as for inputs, but to each component's output containers.
	 */
	public List<ContainerData> getStreamOutputContainers(){
		List<ContainerData> ret = new ArrayList<ContainerData>();

		for (Code c : members) {
			ComponentCode cc = (ComponentCode)c;			
			Collection<ContainerData> inputContainers = cc.getOutputContainers();
			for (ContainerData containerData : inputContainers) {
				String uri = containerData.locationAsString();
				if(uri != null && !uri.isEmpty()){
					ret.add(containerData);
				}		
			}
		}
		return ret;
	}

	/**
	 * Compares id with each component's id, or with its zero-based position as a string when that
	 * id is null. Returns a read-only view of the first matching component's outputs, or null when
	 * nothing matches.
	 */
	public Collection<ContainerData> getOutputContainersById(String id) {
		int count = 0;
		for (Code c : members) {
			ComponentCode cc = (ComponentCode)c;
			StreamComponent strComp = cc.getComponent();
			String compId = strComp.getId();
			compId = compId == null ? ("" + count) : compId;
			if(compId.equals(id)){
				return Collections.unmodifiableCollection(cc.getOutputContainers());
			}			
			count ++;
		}
		return null;
	}

	/**
	 * Returns the first output container with that name among those that have a non-empty
	 * location, or null.
	 */
	public ContainerData getOutputStreamContainerByName(String name) {
		List<ContainerData> streamContainers = getStreamOutputContainers();
		for (ContainerData containerData : streamContainers) {
			if(containerData.getName().equals(name)){
				return containerData;
			}
		}
		return null;
	}

	/**
	 * Builds the stream in one pass over the members. Data flows from the current source to each
	 * later component. A SkipDataFlowComponentCode gets the connection but does not become the new
	 * source, so for members a, s, b with s skipping, the connections are a to s and a to b.
	 */
	public ExecutionStream toExecutionStream() {
		List<StreamComponent> sc = new ArrayList<>();
		DataConnections dCon = new DataConnections();
		ContainerConnections cCon = new ContainerConnections();
		String fromData = null;
		Map<String, Collection<ContainerData>> inputContainersId2Uris = new HashMap<>();
		Map<String, String> inputContainersMap = new HashMap<>();
		Map<String, String> outputContainersMap = new HashMap<>();
		int count = 0;
		StreamComponent last = null;
		for (Code c : members) {
			ComponentCode cc = (ComponentCode)c;
			StreamComponent strComp = cc.getComponent();
			String id = strComp.getId();
			id = id == null ? ("" + count) : id;
			final String cid = id;		
			// The id is copied into a final local because the anonymous StreamComponent's
			// initializer can only read final values; the third member without an id gets "2".
			last = new StreamComponent(strComp){{ this.id = cid; }};	

			sc.add(last);
			if (fromData == null) {
				fromData = id;
			}
			else {
				dCon = dCon.connect(fromData, id);

				if (!(cc instanceof SkipDataFlowComponentCode)) {
					fromData = id;
				}
			}

			if (cc.outputsToApplication()){
				dCon = dCon.connect(id, "application");
			}
			
			Collection<ContainerData> ic = cc.getInputContainers();
			// An input whose location equals an output location of an earlier component becomes a
			// container connection from that producer. Inputs with no earlier producer are kept by
			// component id for the returned stream.
			if(ic != null && !ic.isEmpty()){
				List<ContainerData> filtered = new ArrayList<>();
				for (ContainerData cd : ic) {
					String outUri = cd.locationAsString();
					if(!(outputContainersMap.containsKey(outUri))){
						filtered.add(cd);
					} else {
						String outId = outputContainersMap.get(outUri);
						cCon = cCon.connect(outId, id);
					}
				}
				if(!filtered.isEmpty()){
					// When any input is unmatched, only the unmatched inputs are stored; inputs
					// already connected to a producer are left out.
					inputContainersId2Uris.put(id, filtered);
				}
			}
			// Outputs are mapped only after this component's inputs are matched, so a component
			// never connects to its own outputs; a later producer of the same location replaces
			// the earlier entry.
			mapifyIds(ic, id, inputContainersMap);
			Collection<ContainerData> outConts = cc.getOutputContainers();
			mapifyIds(outConts, id, outputContainersMap);
			
			if (outConts != null) {
				for (ContainerData cd : outConts) {
					// Each export container adds a container connection from this component to
					// application.
					if (cd.isExport()) cCon = cCon.connect(id,IterableUtils.asSet("application"));				
				}
			}
			
			count ++;
		}
	
		Components components = new Components(sc);
		// If no data connection produced an output node, the last component is attached to
		// application so the stream still has a sink.
		if (dCon.getOutputNodes().isEmpty() && last != null) {
			if (log.isEnabled(Level.DEBUG))
				log.debug("No data flow elements. Mapping " + last.getId() + " with the 'application'");
			dCon = dCon.connect(last.getId(), "application");
		}
		ExtendedExecutionStream stream = new ExtendedExecutionStream(new ExecutionStream(components, dCon, cCon)){{
			this.inputContainers = inputContainersId2Uris;
			this.inputDataModel = LocalExecution.this.inputDataModel;
		}};
		return stream;
	}
	
	/**
	 * Maps each container's location string to the component id. A null collection is ignored, and
	 * a duplicate location keeps the last id.
	 */
	private void mapifyIds(Collection<ContainerData> conts, String compId, Map<String, String> map) {
		if (conts != null){
			for (ContainerData containerData : conts) {
				map.put(containerData.locationAsString(), compId);
			}
		}
	}

	/**
	 * A typed view over members that casts each element to ComponentCode as it is reached.
	 */
	public Iterable<ComponentCode> getComponents() {
		return new Iterable<ComponentCode>() {

			@Override
			public Iterator<ComponentCode> iterator() {
				
				return new Iterator<ComponentCode>() {
					Iterator<Code> it = members.iterator();
					
					@Override
					public boolean hasNext() {					
						return it.hasNext();
					}

					@Override
					public ComponentCode next() {
						return (ComponentCode)it.next();
					}

					@Override
					public void remove() {
						// Not supported
						
					}
				};
			}
		};
	}
	
	@Override
	public boolean isLinearizable() {
		return false;
	}
		
	@Override
	public String toString() {
		return "LocalExecution [" +
				"inputLocations=" + inputLocations 
				+ ", outputLocations=" + outputLocations 
				+ ", inputContainers=" + inputContainers 
				+ ", outputContainers=" + outputContainers 
				+ ", inputDataModel=" + inputDataModel 
				+ ", outputDataModelLocation=" + outputDataModelLocation 
				+ ", parameters=" + parameters 
				+ ", members=" + members 
				+ ", contextSeed=" + contextSeed 
				+ ", executionShell=" + executionShell 
				+ ", recordMeta=" + outputDataModel 
				+ ", dataSource=" + dataSource 
				+ ", streamName=" + streamName 
				+ "]";
	}

	/**
	 * Returns the last member cast to ComponentCode, or null when there are no members.
	 */
	public ComponentCode getLastComponent() {
		int len = members.size() - 1;
		if (len >= 0) {
			return (ComponentCode)members.get(len);
		}
		return null;
	}

	@Override
	public ExecutionCode postProcess() {
		computeInputDataModelOn(this);
		return this;
	}

	/**
	 * A copy that reads the given locations in place of its own reads (e.g. the records fed to a
	 * real-time run, which go to its first component left).
	 */
	@Override
	public LocalExecution withInputLocations(LocInfo... locInfos) {
		LocalExecution c = (LocalExecution)super.withInputLocations(Arrays.asList(locInfos));
		c.members.removeIf(m -> m instanceof InputDataComponent);
		return c;
	}

	/**
	 * Carries, besides the plain stream, the input containers that no earlier component produced,
	 * keyed by component id, and the input data model of the LocalExecution that built it.
	 */
	static public class ExtendedExecutionStream extends ExecutionStream{
		Map<String, Collection<ContainerData>> inputContainers = new HashMap<>();
		DataModel inputDataModel;
		public ExtendedExecutionStream(ExecutionStream stream) {
			super(stream);
		}
		public Map<String, Collection<ContainerData>> getInputContainersNodes(){
			return inputContainers;
		}
		public DataModel getInputDataModel(){
			return inputDataModel;
		}
	}

	@Override
	public void optimize() {		
		// Optimizes each member in turn; this loop adds or removes no members.
		for(Code code : members){
			code.optimize();
		}
	}

	/**
	 * Returns the stream's intermediate outputs, or an empty set when the stream or its data
	 * connections are null.
	 */
	private Set<String> getIntermediateNodes(com.qualara.analyticframework.api.stream.ExecutionStream stream) {
		Set<String> intermediateNodes = new LinkedHashSet<>();
		if (stream != null && stream.getDataConnections() != null){
			intermediateNodes = stream.getDataConnections().getIntermediateOutputs();
		}
		return intermediateNodes;
	}

	@Override
	public boolean canConsumeCachedResults() {
		return false;
	}
	
}
