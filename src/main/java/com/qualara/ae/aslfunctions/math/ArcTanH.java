package com.qualara.ae.aslfunctions.math;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.aslfunctions.AslFunctionsMessages;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.validation.ValidationUtils;

/** implements the standard <i>arctanH</i> math function (inverse hyperbolic tangent) */
public class ArcTanH extends FunctionDef {

	@Override
	public Object apply(Object x) throws EvaluationException {
		// Null in gives null out, as does a value the check turns into null.
		if(x == null) return null;
		if(x instanceof Number){
			final Double d = ValidationUtils.checkDoubleValue(((Number)x).doubleValue());
			if(d == null) return null;
			// 0.5 * ln((1 + d)/(1 - d)): d = 0.5 gives 0.5 * ln(3) ≈ 0.549, d = 0 gives 0. Outside
			// (-1, 1) the result is NaN or infinite, which becomes null.
			return ValidationUtils.checkDoubleValue(0.5 * Math.log((1 + d)/(1 -d)));
		} else throw new EvaluationException(new LocMsg(AslFunctionsMessages.CANNOT_APPLY_ON, "arctanh", x));
	}

	@Override
	public String getName() {
		return "arctanh";
	}

	@Override
	public FunctionType getType() {
		return new FunctionType(RealType.get(), RealType.get());
	}

}
