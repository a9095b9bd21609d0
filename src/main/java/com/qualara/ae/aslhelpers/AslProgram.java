package com.qualara.ae.aslhelpers;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds an ASL program function by function: each function may read the output of one function
 * made before it; the program's text is made of its fragments.
 */
public class AslProgram {

	private final List<AslFunction> functions = new ArrayList<AslFunction>();

	private AslFunction add(AslFunction f) {
		functions.add(f);
		return f;
	}

	public AslFunction createAslFunction(String name, JSONObject config) {
		return add(new AslFunction(name, config, null));
	}

	public AslFunction createAslFunction(String name, JSONObject config, AslFunction input) {
		return add(new AslFunction(name, config, input));
	}

	/** A function taking several configurations, written as one JSON array (null entries kept). */
	public AslFunction createAslFunction(String name, List<JSONObject> configs, AslFunction input) {
		JSONArray a = new JSONArray();
		a.addAll(configs);
		return add(new AslFunction(name, a, input));
	}

	public AslFunction createAslFunction(String name, JSONObject config, List<AslContainer> inputs,
			List<AslContainer> outputs, AslFunction input) {
		return add(new AslFunction(name, AslFunction.withContainers(config, inputs, outputs), input));
	}

	/**
	 * A container by type and name; the flag is the callers' and does not change how the container
	 * is written.
	 */
	public AslContainer createContainer(String type, String name, boolean flag) {
		return new AslContainer(type, name);
	}

	/**
	 * The program's fragments in the order their last functions were made: with streamsOnly, one
	 * per function that no other function reads (each a whole stream), else one per function.
	 */
	public Set<AslFragment> getFragments(boolean streamsOnly) {
		Set<AslFragment> frags = new LinkedHashSet<AslFragment>();
		for (AslFunction f : functions) {
			if (!streamsOnly || !isRead(f)) {
				frags.add(new AslFragment(f));
			}
		}
		return frags;
	}

	private boolean isRead(AslFunction f) {
		for (AslFunction g : functions) {
			if (g.getInput() == f) {
				return true;
			}
		}
		return false;
	}
}
