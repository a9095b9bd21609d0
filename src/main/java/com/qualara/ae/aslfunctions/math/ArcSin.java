/*
 * Computes the inverse sine of a numeric argument as a real, giving null for a null or
 * out-of-domain argument and an EvaluationException for non-numbers.
 */
package com.qualara.ae.aslfunctions.math;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.aslfunctions.AslFunctionsMessages;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.validation.ValidationUtils;

/** implements the standard <i>arcsin</i> math function */
public class ArcSin extends FunctionDef {

	@Override
	public Object apply(Object x) throws EvaluationException {
		if(x == null) return null;
		if(x instanceof Number){
			// Any Number is widened to double first, and a null from checkDoubleValue yields null.
			final Double d = ValidationUtils.checkDoubleValue(((Number)x).doubleValue());
			if(d == null) return null;
			double a = Math.asin(d.doubleValue());
			// Math.asin is NaN outside [-1, 1], so 1.5 gives null, while 1 gives pi/2 ≈ 1.5708 and
			// 0 gives 0.0.
			if(Double.isNaN(a)) return null;
			return a;
		} else throw new EvaluationException(new LocMsg(AslFunctionsMessages.CANNOT_APPLY_ON, "arcsin", x));
	}

	@Override
	public String getName() {
		return "arcsin";
	}

	@Override
	public FunctionType getType() {
		return new FunctionType(RealType.get(), RealType.get());
	}

}
