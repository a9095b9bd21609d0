package com.qualara.ae.aslcodegen;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.struct.ContainerData;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.analyticframework.directorapi.IterativeExecutionDirector;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.strings.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Execution code run by an execution director (the director shells run it): the director, the
 * execution plan of the current iteration, the operations that feed the director (pre-operations,
 * or one member branch per input stream) and those run on its results (post execution, whose
 * write component gives the destinations of the run).
 */
public class DirectorCode extends ExecutionCode {

	/** Name of the branch the pre-operations become (followed by a suffix). */
	public static final String INPUT_BRANCH = "director.input";

	protected ExecutionDirector director;
	protected ExecutionPlan executionPlan;
	protected LocalExecution preOperations = new LocalExecution();
	protected LocalExecution postExecution = new LocalExecution();
	protected OutputDataComponent writeComponent;
	protected String tempLocationName = "director-" + StringUtils.randomString(8);
	protected boolean directorInitialized;

	protected DirectorCode() {
	}

	public DirectorCode(ExecutionDirector director) {
		this.director = director;
		this.executionShell = "DirectorControllerShell";
	}

	/** A copy of code running the given plan. */
	public DirectorCode(DirectorCode code, ExecutionPlan executionPlan) {
		super(code);
		copyInto(code, this);
		this.executionPlan = executionPlan;
	}

	/** A copy of code directed by another director (a delegate), not yet initialized. */
	public DirectorCode(DirectorCode code, ExecutionDirector director) {
		super(code);
		copyInto(code, this);
		this.director = director;
		this.executionPlan = null;
		this.directorInitialized = false;
	}

	private static void copyInto(DirectorCode from, DirectorCode to) {
		to.director = from.director;
		to.executionPlan = from.executionPlan;
		to.preOperations = from.preOperations.copy();
		to.postExecution = from.postExecution.copy();
		to.writeComponent = from.writeComponent;
		to.tempLocationName = from.tempLocationName;
		to.directorInitialized = from.directorInitialized;
		to.resumeStateFunction = from.resumeStateFunction;
	}

	@Override
	protected Code build() {
		return new DirectorCode();
	}

	@Override
	public DirectorCode copy() {
		DirectorCode c = (DirectorCode) super.copy();
		copyInto(this, c);
		return c;
	}

	public ExecutionDirector getDirector() {
		return director;
	}

	public ExecutionPlan getExecutionPlan() {
		return executionPlan;
	}

	public DirectorCode setExecutionPlan(ExecutionPlan executionPlan) {
		this.executionPlan = executionPlan;
		return this;
	}

	public LocalExecution getPreExecution() {
		return preOperations;
	}

	/** Adds an operation feeding the director; the locations a reader reads become the director's. */
	public DirectorCode addPreOp(Code op) {
		preOperations.add(op);
		if (op instanceof InputDataComponent) {
			inputLocations.addAll(((InputDataComponent) op).getInputLocations());
		}
		return this;
	}

	/**
	 * The pre-operations become the member branch "director.input" + suffix (when there are any),
	 * and the pre-operations are left empty.
	 */
	public DirectorCode makePreExecutionABranch(String suffix) {
		if (!preOperations.isEmpty()) {
			LocalExecution branch = preOperations.copy().setStreamName(INPUT_BRANCH + suffix);
			members.add(branch);
		}
		preOperations = new LocalExecution();
		return this;
	}

	/** Operations after the director join its post execution. */
	@Override
	public DirectorCode add(Code segment) {
		postExecution.add(segment);
		return this;
	}

	/** Code put in front of the director (e.g. the reader of an earlier segment's output) feeds it. */
	@Override
	public DirectorCode prepend(Code segment) {
		preOperations.prepend(segment);
		if (segment instanceof InputDataComponent) {
			inputLocations.addAll(((InputDataComponent) segment).getInputLocations());
		}
		return this;
	}

	public LocalExecution getPostExecution() {
		return postExecution;
	}

	public DirectorCode setPostExecution(LocalExecution postExecution) {
		this.postExecution = postExecution;
		return this;
	}

	/** The write component split off the post execution (null until then). */
	public OutputDataComponent getWriteComponent() {
		return writeComponent;
	}

	public DirectorCode withWriteComponent(OutputDataComponent writeComponent) {
		DirectorCode c = copy();
		c.writeComponent = writeComponent;
		return c;
	}

	/** The destinations of the run: the write component's, else the post execution's. */
	@Override
	public List<LocInfo> getOutputLocations() {
		if (writeComponent != null) {
			return writeComponent.getOutputLocations();
		}
		return postExecution.getOutputLocations();
	}

	@Override
	public LocInfo getOutputDataModelLocation() {
		if (writeComponent != null) {
			return writeComponent.getDataModelLocation();
		}
		return postExecution.getOutputDataModelLocation();
	}

	/** The containers the director and its post execution write. */
	@Override
	public List<ContainerData> getOutputContainers() {
		List<ContainerData> all = new ArrayList<ContainerData>(outputContainers);
		all.addAll(postExecution.getOutputContainers());
		return all;
	}

	/** The folder name the director shells keep this run's temporary files under. */
	public String getTempLocationName() {
		return tempLocationName;
	}

	public String getModuleId() {
		return director.getDescriptor().getModuleId();
	}

	public String getEntityId() {
		return director.getDescriptor().getDirectorId();
	}

	public boolean isIterative() {
		return director instanceof IterativeExecutionDirector;
	}

	public boolean isDirectorInitialized() {
		return directorInitialized;
	}

	/** Runs init on the director once; it is initialized when init gives true. */
	public void initDirector(Function1<ExecutionDirector, Boolean> init) {
		if (!directorInitialized) {
			directorInitialized = Boolean.TRUE.equals(init.apply(director));
		}
	}

	@Override
	public DirectorCode postProcess() {
		preOperations.postProcess();
		postExecution.postProcess();
		return this;
	}

	@Override
	public String getName() {
		return "DirectorCode";
	}
}
