/*
 * Computes the inverse tangent of a numeric argument as a real, returning null for a null argument
 * and throwing EvaluationException for non-numbers.
 */
package com.qualara.ae.aslfunctions.math;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.aslfunctions.AslFunctionsMessages;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.validation.ValidationUtils;

/** implements the standard <i>arctan</i> math function */
public class ArcTan extends FunctionDef {

	@Override
	public Object apply(Object x) throws EvaluationException {
		if(x == null) return null;
		if(x instanceof Number){
			// Filtered through checkIsNaNValue instead of checkDoubleValue. No check of the result
			// follows, because atan stays within [-pi/2, pi/2]; for example, 1 gives ≈ 0.785.
			final Double d = ValidationUtils.checkIsNaNValue(((Number)x).doubleValue());
			if(d == null) return null;
			return Math.atan(d.doubleValue());
		} else throw new EvaluationException(new LocMsg(AslFunctionsMessages.CANNOT_APPLY_ON, "arctan", x));
	}

	@Override
	public String getName() {
		return "arctan";
	}

	@Override
	public FunctionType getType() {
		return new FunctionType(RealType.get(), RealType.get());
	}

}
