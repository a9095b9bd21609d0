/*
 * Computes the natural logarithm of a numeric argument as a real, returning null for a null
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

/** implements the standard <i>ln</i> math function */
public class Ln extends FunctionDef {

	@Override
	public Object apply(Object x) throws EvaluationException {
		if(x == null) return null;
		if(x instanceof Number){
			// The argument goes to Math.log without a prior check: ln(1) = 0 and ln(e) = 1, while
			// 0 gives negative infinity and negatives give NaN. Whatever checkDoubleValue returns
			// for that result, possibly null, is returned.
			double d = Math.log(((Number)x).doubleValue());
			return ValidationUtils.checkDoubleValue(d);
		} else throw new EvaluationException(new LocMsg(AslFunctionsMessages.CANNOT_APPLY_ON, "ln", x));
	}

	@Override
	public String getName() {
		return "ln";
	}

	@Override
	public FunctionType getType() {
		return new FunctionType(RealType.get(), RealType.get());
	}

}
