/*
 * Provides the two-argument inverse tangent in curried form. Apply takes y and returns a function
 * of x, and that function's apply computes atan2(y, x), which matches the real to (real to real)
 * type from getType.
 */
package com.qualara.ae.aslfunctions.math;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.aslfunctions.AslFunctionsMessages;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.validation.ValidationUtils;

/** implements the standard <i>arctan2</i> math function */
public class ArcTan2 extends FunctionDef {

	@Override
	public String getName() {
		return "arctan2";
	}

	@Override
	public FunctionType getType() {
		return new FunctionType(RealType.get(), new FunctionType(RealType.get(), RealType.get()));
	}

	@Override
	public Object apply(final Object y) throws EvaluationException {
		// y is captured here unchecked, and its null and type checks run only when the returned
		// function is applied to x.
		return new FunctionDef() {

			@Override
			public FunctionType getType() {
				return new FunctionType(RealType.get(), RealType.get());
			}

			@Override
			public Object apply(Object x) throws EvaluationException {
				if(y == null || x == null) return null;
				else if(y instanceof Number && x instanceof Number){
					final Double dX = ValidationUtils.checkIsNaNValue(((Number)x).doubleValue());
					if(dX == null) return null;
					final Double dY = ValidationUtils.checkIsNaNValue(((Number)y).doubleValue());
					if(dY == null) return null;
					// Arguments go to Math.atan2 as (y, x), so y = 1 with x = -1 gives ≈ 2.356 and
					// y = 1 with x = 1 gives ≈ 0.785.
					return Math.atan2(dY, dX);
				} else throw new EvaluationException(new LocMsg(AslFunctionsMessages.CANNOT_APPLY_ON, "arctan2", y + " " + x));
			}
		};
	}

}
