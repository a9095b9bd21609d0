package com.qualara.ae.aslcodegen;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.struct.ContainerData;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.parameters.Parameters;

import com.qualara.utilities.control.ResumeReadable;
import com.qualara.utilities.functional.Function1;

import java.util.ArrayList;
import java.util.List;

/**
 * Code run by an execution shell: its components, with the locations and containers they read
 * and write, gathered as components are added.
 */
public class ExecutionCode extends Code {

	protected List<LocInfo> inputLocations = new ArrayList<>();
	protected List<LocInfo> outputLocations = new ArrayList<>();
	protected List<ContainerData> inputContainers = new ArrayList<>();
	protected List<ContainerData> outputContainers = new ArrayList<>();
	protected LocInfo outputDataModelLocation;
	protected Parameters parameters;
	private boolean referenced;

	public ExecutionCode() {
	}

	public ExecutionCode(ExecutionCode code) {
		super(code);
		copyInto(code, this);
	}

	private static void copyInto(ExecutionCode from, ExecutionCode to) {
		to.inputLocations = new ArrayList<>(from.inputLocations);
		to.outputLocations = new ArrayList<>(from.outputLocations);
		to.inputContainers = new ArrayList<>(from.inputContainers);
		to.outputContainers = new ArrayList<>(from.outputContainers);
		to.outputDataModelLocation = from.outputDataModelLocation;
		to.parameters = from.parameters;
		to.referenced = from.referenced;
		to.resumeStateFunction = from.resumeStateFunction;
	}

	@Override
	protected Code build() {
		return new ExecutionCode();
	}

	@Override
	public ExecutionCode copy() {
		ExecutionCode c = (ExecutionCode) super.copy();
		copyInto(this, c);
		return c;
	}

	/** Adds a segment; a component's locations and containers become this code's. */
	@Override
	public ExecutionCode add(Code segment) {
		super.add(segment);
		if (segment instanceof InputDataComponent) {
			inputLocations.addAll(((InputDataComponent) segment).getInputLocations());
		}
		if (segment instanceof ComponentCode) {
			ComponentCode cc = (ComponentCode) segment;
			outputLocations.addAll(cc.getOutputLocations());
			inputContainers.addAll(cc.getInputContainers());
			outputContainers.addAll(cc.getOutputContainers());
		}
		if (segment instanceof OutputDataComponent) {
			outputDataModelLocation = ((OutputDataComponent) segment).getDataModelLocation();
		}
		return this;
	}

	@Override
	public ExecutionCode insert(Code segment, int pos) {
		super.insert(segment, pos);
		return this;
	}

	/** Sets the input data model of ec from its first member's, when ec has none. */
	public void computeInputDataModelOn(ExecutionCode ec) {
		if (ec.getInputDataModel() == null && !ec.getMembers().isEmpty()) {
			ec.setInputDataModel(ec.getMembers().get(0).getInputDataModel());
		}
	}

	/** A copy that reads from the given locations. */
	public ExecutionCode withInputLocations(List<LocInfo> locations) {
		ExecutionCode c = copy();
		c.inputLocations = new ArrayList<>(locations);
		return c;
	}

	public ExecutionCode withInputLocations(LocInfo... locations) {
		return withInputLocations(java.util.Arrays.asList(locations));
	}

	@Override
	public ExecutionCode postProcess() {
		return this;
	}

	public boolean canConsumeCachedResults() {
		return true;
	}

	public List<LocInfo> getInputLocations() {
		return inputLocations;
	}

	public List<LocInfo> getOutputLocations() {
		return outputLocations;
	}

	public List<ContainerData> getInputContainers() {
		return inputContainers;
	}

	public List<ContainerData> getOutputContainers() {
		return outputContainers;
	}

	public LocInfo getOutputDataModelLocation() {
		return outputDataModelLocation;
	}

	public Parameters getParameters() {
		return parameters;
	}

	/** True when the last member writes the data out. */
	public boolean endsWithWrite() {
		return getLast() instanceof OutputDataComponent;
	}

	public boolean isReferenced() {
		return referenced;
	}

	public void markAsReferenced() {
		referenced = true;
	}

	/** Loads a named resume state of the shell that runs this code. */
	public interface ResumeFunc {
		void apply(String name, ResumeReadable readable);
	}

	protected ResumeFunc resumeStateFunction;

	public void setResumeStateFunction(ResumeFunc resumeStateFunction) {
		this.resumeStateFunction = resumeStateFunction;
	}

	/** Set only when the run resumes a stopped execution. */
	public ResumeFunc getResumeStateFunction() {
		return resumeStateFunction;
	}

	/** A copy whose members are replaced by what f gives for each. */
	public ExecutionCode map(Function1<Code, Code> f) {
		ExecutionCode c = copy();
		List<Code> mapped = new ArrayList<>();
		for (Code m : c.getMembers()) {
			mapped.add(f.apply(m));
		}
		c.getMembers().clear();
		c.getMembers().addAll(mapped);
		return c;
	}
}
