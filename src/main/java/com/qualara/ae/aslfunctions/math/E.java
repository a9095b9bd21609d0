/*
 * Supplies Euler's number as a constant function typed from nothing to real.
 */
package com.qualara.ae.aslfunctions.math;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.NothingType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.exception.EvaluationException;

/** implements the standard <i>e</i> math function */
public class E extends FunctionDef {

	@Override
	public String getName() {
		return "e";
	}

	@Override
	public Object apply(Object x) throws EvaluationException {
		// The argument is ignored, and every call returns Math.E ≈ 2.71828.
		return Math.E;
	}

	@Override
	public FunctionType getType() {
		// The nothing argument type means callers pass no meaningful value to apply.
		return new FunctionType(NothingType.get(), RealType.get());
	}

}
