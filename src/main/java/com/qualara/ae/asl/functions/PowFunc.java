/*
 * Exponentiation as a curried function that always computes in double through Math.pow. getType
 * rejects date and time operands while types are checked and otherwise gives Number -> Number ->
 * Real, even for two Ints, because it does not use the Int rule in BinArithmeticFunc.
 */
package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.NumberType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.exception.TypeMismatch;
import com.qualara.utilities.i18n.LocMsg;

/**
 * Power: a ^ b as a Real; an infinite or NaN result is null.
 */
public class PowFunc extends BinArithmeticFunc {
	@Override
	public Object apply(final Object value) throws EvaluationException {
		final Object lv = value;
		return new FunctionDef() {
			@Override
			public FunctionType getType() {
				// The inner function always has the shared Number -> Real type.
				return RETURN_TYPE;
			}

			@Override
			public Object apply(final Object rv) throws EvaluationException {
				if (lv != null && rv != null) {
					if (lv instanceof Number && rv instanceof Number) {
						// 2 ^ 3 gives 8.0 as a Double; (-8) ^ (1/3.0) is NaN and becomes null.
						final double result = Math.pow(((Number) lv).doubleValue(), ((Number) rv).doubleValue());
						return Double.isInfinite(result) || Double.isNaN(result) ? null : result;
					}
					throw new EvaluationException(new LocMsg(AslCompilerMessages.CANNOT_POW, new Object[]{lv, rv}));
				}
				return null;
			}
		};
	}

	@Override
	public String getName() {
		return "^";
	}

	@Override
	public FunctionType getType() {
		// A Date, Time or Timestamp in either position fails at typing time with
		// TYPE__ARITHMETIC_ERROR, naming both types.
		if (argTypes.length == 2 && (isDateOrTimeType(argTypes[0]) || isDateOrTimeType(argTypes[1]))) {
			throw new TypeMismatch(AslCompilerMessages.TYPE__ARITHMETIC_ERROR, argTypes[0].getName(), argTypes[1].getName());
		}
		return new FunctionType(NumberType.get(), RETURN_TYPE);
	}

	public PowFunc buildWithArgTypes(final Type... argTypes) {
		// A fresh instance carries this call's argTypes, so the check above runs against them.
		final PowFunc f = new PowFunc();
		f.argTypes = argTypes;
		return f;
	}
}
