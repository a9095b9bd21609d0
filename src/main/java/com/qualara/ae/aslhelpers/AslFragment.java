package com.qualara.ae.aslhelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * One stream of a program: the functions from the first reader to the last, joined by "->".
 */
public class AslFragment {

	private final List<AslFunction> functions = new ArrayList<AslFunction>();

	AslFragment(AslFunction last) {
		for (AslFunction f = last; f != null; f = f.getInput()) {
			functions.add(0, f);
		}
	}

	public String toASLText() {
		StringBuilder sb = new StringBuilder();
		for (AslFunction f : functions) {
			sb.append(sb.length() == 0 ? "" : " -> ").append(f.toASLText());
		}
		return sb.append('\n').toString();
	}
}
