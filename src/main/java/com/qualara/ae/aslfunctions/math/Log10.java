/*
 * Computes the base-10 logarithm of a numeric argument as a real, returning null for a null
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

public class Log10 extends FunctionDef {

	@Override
	public Object apply(Object x) throws EvaluationException {
		if(x == null) return null;
		if(x instanceof Number){
			// The argument goes to Math.log10 without a prior check, so 1000 gives 3.0 and 1 gives
			// 0.0, while 0 gives negative infinity and negatives give NaN. checkDoubleValue's
			// return for that result is passed on.
			double d = Math.log10(((Number)x).doubleValue());
			return ValidationUtils.checkDoubleValue(d);
		} else throw new EvaluationException(new LocMsg(AslFunctionsMessages.CANNOT_APPLY_ON, "log10", x));
	}

	@Override
	public String getName() {
		return "log10";
	}

	@Override
	public FunctionType getType() {
		return new FunctionType(RealType.get(), RealType.get());
	}

}
