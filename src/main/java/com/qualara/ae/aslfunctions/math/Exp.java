/*
 * Computes e raised to a numeric argument as a real, returning null for a null argument or on
 * overflow and throwing EvaluationException for non-numbers.
 */
package com.qualara.ae.aslfunctions.math;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.aslfunctions.AslFunctionsMessages;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.validation.ValidationUtils;

/** implements the standard <i>exp</i> math function */
public class Exp extends FunctionDef {

	@Override
	public Object apply(Object x) throws EvaluationException {
		if(x == null) return null;
		if(x instanceof Number){
			final Double d = ValidationUtils.checkDoubleValue(((Number)x).doubleValue());
			if(d == null) return null;
			double result = Math.exp(d);
			// Math.exp overflows to infinity above about 709.78, so exp(710) becomes null. A large
			// negative input underflows to 0.0, which is returned.
			if(Double.isInfinite(result)) return null;
			return result;
		} else throw new EvaluationException(new LocMsg(AslFunctionsMessages.CANNOT_APPLY_ON, "exp", x));
	}

	@Override
	public String getName() {
		return "exp";
	}

	@Override
	public FunctionType getType() {
		return new FunctionType(RealType.get(), RealType.get());
	}

}
