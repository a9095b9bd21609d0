/*
 * Computes the cosine of a numeric argument, in radians, as a real, returning null for a null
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

/** implements the standard <i>cos</i> math function */
public class Cos extends FunctionDef {

	@Override
	public Object apply(Object x) throws EvaluationException {
		if(x == null) return null;
		if(x instanceof Number){
			// A null from checkDoubleValue makes the result null; otherwise results lie in [-1,
			// 1], for example cos(0) = 1.0 and cos(pi) = -1.0.
			final Double d = ValidationUtils.checkDoubleValue(((Number)x).doubleValue());
			if(d == null) return null;
			return Math.cos(d.doubleValue());
		} else throw new EvaluationException(new LocMsg(AslFunctionsMessages.CANNOT_APPLY_ON, "cos", x));
	}

	@Override
	public String getName() {
		return "cos";
	}

	@Override
	public FunctionType getType() {
		return new FunctionType(RealType.get(), RealType.get());
	}

}
