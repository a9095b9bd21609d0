package com.qualara.ae.aslcodegen;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.stream.StreamComponent;

import java.util.ArrayList;
import java.util.Arrays;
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

	protected InputDataComponent() {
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
		return c;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && inputLocations.equals(((InputDataComponent) obj).inputLocations);
	}

	@Override
	public int hashCode() {
		return super.hashCode() * 31 + inputLocations.hashCode();
	}
}
