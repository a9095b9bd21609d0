/*
 * Supplies pi as a constant function typed from nothing to real.
 */
package com.qualara.ae.aslfunctions.math;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.NothingType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.exception.EvaluationException;

public class Pi extends FunctionDef {

	@Override
	public String getName() {
		return "pi";
	}

	@Override
	public Object apply(Object x) throws EvaluationException {
		// The argument is ignored, so each call returns Math.PI ≈ 3.14159.
		return Math.PI;
	}

	@Override
	public FunctionType getType() {
		return new FunctionType(NothingType.get(), RealType.get());
	}

}
