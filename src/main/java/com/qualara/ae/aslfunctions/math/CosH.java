/*
 * Computes the hyperbolic cosine of a numeric argument as a real, returning null for a null
 * argument and throwing EvaluationException for non-numbers.
 */
package com.qualara.ae.aslfunctions.math;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.aslfunctions.AslFunctionsMessages;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.validation.ValidationUtils;

/** implements the standard <i>cosH</i> math function */
public class CosH extends FunctionDef {

	@Override
	public Object apply(Object x) throws EvaluationException {
		if(x == null) return null;
		if(x instanceof Number){
			final Double d = ValidationUtils.checkDoubleValue(((Number)x).doubleValue());
			if(d == null) return null;
			// Math.cosh(0) is 1 and cosh(1) ≈ 1.543, and results are never below 1. For magnitudes
			// past about 710 it gives positive infinity, which is returned as is.
			return Math.cosh(d.doubleValue());
		} else throw new EvaluationException(new LocMsg(AslFunctionsMessages.CANNOT_APPLY_ON, "cosh", x));
	}

	@Override
	public String getName() {
		return "cosh";
	}

	@Override
	public FunctionType getType() {
		return new FunctionType(RealType.get(), RealType.get());
	}

}
