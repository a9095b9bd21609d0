/*
 * A reading component: a ComponentCode that also keeps the locations it reads and whether that
 * input may be split. withBranch and copy give instances with their own location list, and
 * equality adds the input locations to ComponentCode's.
 */
package com.qualara.ae.aslcodegen;

import com.qualara.datamodel.DataModel;
import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.stream.StreamComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A component that reads data from its input locations.
 */
public class InputDataComponent extends ComponentCode {

	protected List<LocInfo> inputLocations = new ArrayList<>();

	public InputDataComponent(StreamComponent component, LocInfo... inputLocations) {
		super(component);
		this.inputLocations.addAll(Arrays.asList(inputLocations));
	}

	/**
	 * The same locations as the varargs form, plus the data model of the records it outputs.
	 */
	public InputDataComponent(StreamComponent component, Collection<LocInfo> inputLocations, DataModel outputDataModel) {
		super(component);
		this.inputLocations.addAll(inputLocations);
		setOutputDataModel(outputDataModel);
	}

	/** nonSplitable: the input cannot be split (an atomic parser reads it). */
	public InputDataComponent(StreamComponent component, List<LocInfo> inputLocations, DataModel outputDataModel,
			boolean nonSplitable) {
		this(component, inputLocations, outputDataModel);
		this.nonSplitable = nonSplitable;
	}

	/**
	 * False unless the four-argument constructor sets it; copy keeps it, but equals does not
	 * compare it.
	 */
	protected boolean nonSplitable;

	protected InputDataComponent() {
	}

	public boolean hasNonSplitableData() {
		return nonSplitable;
	}

	/** A copy reading the same locations as part of the given branch. */
	public InputDataComponent withBranch(String branch) {
		InputDataComponent c = copy();
		List<LocInfo> nl = new ArrayList<>();
		for (LocInfo loc : inputLocations) {
			// Each location is rebuilt with the branch, and the original list is left untouched.
			nl.add(loc.withBranch(branch));
		}
		c.inputLocations = nl;
		return c;
	}

	public List<LocInfo> getInputLocations() {
		return inputLocations;
	}

	@Override
	protected Code build() {
		return new InputDataComponent();
	}

	@Override
	public InputDataComponent copy() {
		InputDataComponent c = (InputDataComponent) super.copy();
		c.inputLocations = new ArrayList<>(inputLocations);
		c.nonSplitable = nonSplitable;
		return c;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && inputLocations.equals(((InputDataComponent) obj).inputLocations);
	}

	@Override
	public int hashCode() {
		// Multiplying by 31 before adding keeps the parent's hash and the location list's hash
		// apart in the combined value.
		return super.hashCode() * 31 + inputLocations.hashCode();
	}
}
