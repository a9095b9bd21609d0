/*
 * Describes one stream component for code generation: the component itself, the containers it
 * reads and writes, the locations it writes to, and whether its records also reach the
 * application. copy duplicates those lists but shares the component. Equality and hashing combine
 * the parent's with the component, containers and locations.
 */
package com.qualara.ae.aslcodegen;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.struct.ContainerData;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.stream.StreamComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * One component of an execution stream, with the containers it reads and writes and the locations
 * it writes to.
 */
public class ComponentCode extends Code {

	protected StreamComponent component;
	protected List<ContainerData> inputContainers = new ArrayList<>();
	protected List<ContainerData> outputContainers = new ArrayList<>();
	protected List<LocInfo> outputLocations = new ArrayList<>();
	/**
	 * Set only through markOutputsToApplication, which returns this for chaining; copy keeps it,
	 * but equals and hashCode ignore it.
	 */
	protected boolean outputsToApplication;

	public ComponentCode(StreamComponent component) {
		this.component = component;
	}

	/**
	 * Leaves component null until copy sets it; build uses this constructor.
	 */
	protected ComponentCode() {
	}

	public StreamComponent getComponent() {
		return component;
	}

	public String getModuleId() {
		return component.getModuleId();
	}

	public String getEntityId() {
		return component.getComponentId();
	}

	public Collection<ContainerData> getInputContainers() {
		return inputContainers;
	}

	public Collection<ContainerData> getOutputContainers() {
		return outputContainers;
	}

	public List<LocInfo> getOutputLocations() {
		return outputLocations;
	}

	/** True when the component's records also go to the application. */
	public boolean outputsToApplication() {
		return outputsToApplication;
	}

	public ComponentCode markOutputsToApplication() {
		outputsToApplication = true;
		return this;
	}

	@Override
	protected Code build() {
		return new ComponentCode();
	}

	@Override
	public ComponentCode copy() {
		ComponentCode c = (ComponentCode) super.copy();
		c.component = component;
		// New lists, so adding containers or locations to the copy leaves this one unchanged; the
		// component and the list elements are shared.
		c.inputContainers = new ArrayList<>(inputContainers);
		c.outputContainers = new ArrayList<>(outputContainers);
		c.outputLocations = new ArrayList<>(outputLocations);
		c.outputsToApplication = outputsToApplication;
		return c;
	}

	@Override
	public String getName() {
		return "component";
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), component, inputContainers, outputContainers, outputLocations);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		ComponentCode other = (ComponentCode) obj;
		return Objects.equals(component, other.component) && inputContainers.equals(other.inputContainers)
				&& outputContainers.equals(other.outputContainers) && outputLocations.equals(other.outputLocations);
	}

	@Override
	public String asString(String tab) {
		// Each nesting level adds two spaces: the fields go at tab plus two, the braces at tab.
		String newTab = tab + "  ";
		return tab + "ComponentCode  {\n" + newTab + "component : " + component + "\n" + newTab + "inputContainers : "
				+ inputContainers + "\n" + newTab + "outputContainers : " + outputContainers + "\n" + newTab
				+ "outputLocations : " + outputLocations + "\n" + tab + "}";
	}
}
