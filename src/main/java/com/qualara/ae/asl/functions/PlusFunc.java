/*
 * Addition as a curried function: apply takes the left operand and returns a function that waits
 * for the right one. The type comes from BinArithmeticFunc, except that a date or time plus a
 * number keeps the date or time kind; a variant built by buildWithArgTypes carries the call's
 * argument types.
 */
package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.utilities.i18n.LocMsg;

public class PlusFunc extends BinArithmeticFunc {
	@Override
	public Object apply(final Object value) throws EvaluationException {
		final Object lv = value;
		return new FunctionDef() {
			@Override
			public FunctionType getType() {
				// The inner function's type is the rest of the outer type after its first arrow:
				// for the Int, Int variant that is Int -> Int.
				return (FunctionType) PlusFunc.this.getType().getReturnType();
			}

			@Override
			public Object apply(final Object rv) throws EvaluationException {
				// A null on either side yields null.
				if (lv != null && rv != null) {
					// Integer and Long operands add as long, so 2 + 3 gives 5L.
					if ((lv instanceof Long || lv instanceof Integer) && (rv instanceof Integer || rv instanceof Long)) {
						return ((Number) lv).longValue() + ((Number) rv).longValue();
					}
					// Any other pair of numbers adds as double; an infinite or NaN sum becomes
					// null, so 1e308 + 1e308 gives null.
					if (lv instanceof Number && rv instanceof Number) {
						final double result = ((Number) lv).doubleValue() + ((Number) rv).doubleValue();
						return Double.isInfinite(result) || Double.isNaN(result) ? null : result;
					}
					// Non-null operands that are not both numbers throw CANNOT_ADD with both
					// values.
					throw new EvaluationException(new LocMsg(AslCompilerMessages.CANNOT_ADD, new Object[]{lv, rv}));
				}
				return null;
			}
		};
	}

	@Override
	public String getName() {
		return "+";
	}

	@Override
	public FunctionType getType() {
		// A Date, Time or Timestamp plus an Int or Real keeps its kind.
		if (argTypes.length == 2 && isDateOrTimeType(argTypes[0])
				&& (argTypes[1] == IntType.get() || argTypes[1] == RealType.get())) {
			// Date with Int gives Date -> Int -> Date.
			return new FunctionType(argTypes[0], new FunctionType(argTypes[1], argTypes[0]));
		}
		return super.getType();
	}

	public PlusFunc buildWithArgTypes(final Type... argTypes) {
		// A new instance per call keeps each variant's argTypes separate from the generic
		// operator's.
		final PlusFunc f = new PlusFunc();
		f.argTypes = argTypes;
		return f;
	}
}
