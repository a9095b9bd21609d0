package com.qualara.ae.aslfunctions.math;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.aslfunctions.AslFunctionsMessages;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.validation.ValidationUtils;

/** implements the standard <i>arcsinH</i> math function (inverse hyperbolic sine) */
public class ArcSinH extends FunctionDef {

	@Override
	public Object apply(Object x) throws EvaluationException {
		// Null in gives null out, as does a value the check turns into null.
		if(x == null) return null;
		if(x instanceof Number){
			final Double d = ValidationUtils.checkDoubleValue(((Number)x).doubleValue());
			if(d == null) return null;
			// ln(a + sqrt(a*a + 1)) with a = |d| and the sign of d restored, as arcsinh is odd:
			// d = 0 gives 0, d = 1 gives ln(2.414) ≈ 0.881.
			final double a = Math.abs(d);
			final double r = Math.log(a + Math.sqrt(a*a + 1));
			return ValidationUtils.checkDoubleValue(d < 0 ? -r : r);
		} else throw new EvaluationException(new LocMsg(AslFunctionsMessages.CANNOT_APPLY_ON, "arcsinh", x));
	}

	@Override
	public String getName() {
		return "arcsinh";
	}

	@Override
	public FunctionType getType() {
		return new FunctionType(RealType.get(), RealType.get());
	}

}
