package com.qualara.ae.aslfunctions.math;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.aslfunctions.AslFunctionsMessages;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.validation.ValidationUtils;

/** implements the standard <i>arccosH</i> math function (inverse hyperbolic cosine) */
public class ArcCosH extends FunctionDef {

	@Override
	public Object apply(Object x) throws EvaluationException {
		// Null in gives null out, as does a value the check turns into null.
		if(x == null) return null;
		if(x instanceof Number){
			final Double d = ValidationUtils.checkDoubleValue(((Number)x).doubleValue());
			if(d == null) return null;
			// Inverse hyperbolic cosine as ln(d + sqrt(d*d - 1)): d = 1 gives ln(1) = 0, d = 2
			// gives ln(3.732) ≈ 1.317. Below 1 the result is NaN, which becomes null.
			return ValidationUtils.checkDoubleValue(Math.log(d + Math.sqrt(d*d - 1)));
		} else throw new EvaluationException(new LocMsg(AslFunctionsMessages.CANNOT_APPLY_ON, "arccosh", x));
	}

	@Override
	public String getName() {
		return "arccosh";
	}

	@Override
	public FunctionType getType() {
		return new FunctionType(RealType.get(), RealType.get());
	}

}
