package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.Type;

/**
 * Inequality operator: the negation of {@link EqFunc}; a missing operand gives a missing result,
 * or false under treat-null-as-false.
 */
public class NeqFunc extends EqFunc {

	@Override
	public String getName() {
		return "!=";
	}

	@Override
	protected Boolean applyEquality(Object arg1, Object arg2) {
		Boolean eq = super.applyEquality(arg1, arg2);
		if (eq == null || arg1 == null || arg2 == null) {
			return eq;
		}
		return !eq;
	}

	@Override
	public FunctionDef buildWithArgTypes(final Type... argTypes) {
		NeqFunc f = new NeqFunc();
		f.argTypes = argTypes;
		return f;
	}
}
