/*
 * A mutable settings holder for preparing a component execution. The context folder, the execution
 * id and the execution XML are fixed at construction, and every other setting has a default and a
 * setter. The container collections start empty, and their getters return the live lists, so
 * callers fill them by adding to the returned collections before handing the object on.
 */
package com.qualara.ae.componentframework;

import com.qualara.ae.componentframework.analytic.Container;
import com.qualara.utilities.path.Path;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * What a component execution is prepared with: the user's folder, the limits, the containers, the input data
 * model and the execution XML.
 */
public class InitInfo {

	private final Path contextPath;
	private final String executionId;
	private final String executionXML;
	/**
	 * The JVM's default locale at the time of construction, until setLocale replaces it.
	 */
	private Locale locale = Locale.getDefault();
	/**
	 * Unless set otherwise: 1 thread, a 64 KB memory cache, seed 0 and 1 parallel slot. The
	 * setters check no ranges, so zero or negative values pass through as given.
	 */
	private int maxCompThreads = 1;
	private int maxKbMemCache = 64;
	private int contextSeed = 0;
	private int parallelSlots = 1;
	/**
	 * Null until it is set. InitInfoExtension's input records are documented for use only when
	 * this is set.
	 */
	private String inputDataModel;
	private boolean modelCapabilitiesSupport = false;
	/**
	 * Final and never replaced; getInputContainers and getOutputContainers return these same
	 * lists.
	 */
	private final Collection<Container> inputContainers = new ArrayList<Container>();
	private final Collection<Container> outputContainers = new ArrayList<Container>();

	public InitInfo(Path contextPath, String executionId, String executionXML) {
		this.contextPath = contextPath;
		this.executionId = executionId;
		this.executionXML = executionXML;
	}

	public Path getContextPath() {
		return contextPath;
	}

	public String getExecutionId() {
		return executionId;
	}

	public String getExecutionXML() {
		return executionXML;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public int getMaxCompThreads() {
		return maxCompThreads;
	}

	public void setMaxCompThreads(int maxCompThreads) {
		this.maxCompThreads = maxCompThreads;
	}

	public int getMaxKbMemCache() {
		return maxKbMemCache;
	}

	public void setMaxKbMemCache(int maxKbMemCache) {
		this.maxKbMemCache = maxKbMemCache;
	}

	public int getContextSeed() {
		return contextSeed;
	}

	public void setContextSeed(int contextSeed) {
		this.contextSeed = contextSeed;
	}

	public int getParallelSlots() {
		return parallelSlots;
	}

	public void setParallelSlots(int parallelSlots) {
		this.parallelSlots = parallelSlots;
	}

	public String getInputDataModel() {
		return inputDataModel;
	}

	public void setInputDataModel(String inputDataModel) {
		this.inputDataModel = inputDataModel;
	}

	/** Whether the component is asked for its model capabilities, which scoring needs. */
	public boolean hasModelCapabilitiesSupport() {
		return modelCapabilitiesSupport;
	}

	public void setModelCapabilitiesSupport(boolean modelCapabilitiesSupport) {
		this.modelCapabilitiesSupport = modelCapabilitiesSupport;
	}

	public Collection<Container> getInputContainers() {
		return inputContainers;
	}

	public Collection<Container> getOutputContainers() {
		return outputContainers;
	}
}
