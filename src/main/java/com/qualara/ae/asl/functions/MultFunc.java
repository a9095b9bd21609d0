/*
 * Implements the curried "*" operator: apply captures the left factor and returns a function that
 * multiplies by the right one, and getType rejects date and time operand types before deferring to
 * the inherited typing.
 */
package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.exception.TypeMismatch;
import com.qualara.utilities.i18n.LocMsg;

public class MultFunc extends BinArithmeticFunc {

	@Override
	public Object apply(final Object value) throws EvaluationException {
		final Object arg1 = value;
		
		return new FunctionDef() {
			@Override
			public FunctionType getType() {
				// The partial function's type is the return part of the full curried signature, so
				// it follows the operand types held in argTypes.
				return (FunctionType) MultFunc.this.getType().getReturnType();
			}

			@Override
			public Object apply(final Object value) throws EvaluationException {
				final Object lv = arg1;
				final Object rv = value;
				// Either operand null gives null.
				if (lv != null && rv != null) {
					if ((lv instanceof Long || lv instanceof Integer) && (rv instanceof Integer || rv instanceof Long)) {
						// Integral pairs multiply in long arithmetic, e.g. 6 * 7 = 42 as a Long.
						return ((Number) lv).longValue() * ((Number) rv).longValue();
					}
					if (lv instanceof Number && rv instanceof Number) {
						final double result = ((Number)lv).doubleValue() * ((Number)rv).doubleValue();
						// Double products that overflow or are undefined become null, e.g. 1e308 *
						// 10 is infinite and yields null.
						if (Double.isInfinite(result) || Double.isNaN(result)) {
							return null;
						}
						return result;
					}
					throw new EvaluationException(new LocMsg(AslCompilerMessages.CANNOT_MULT, new Object[]{lv, rv}));
				}
				return null;
			}
		};
	}

	@Override
	public String getName() {
		return "*";
	}

	public MultFunc buildWithArgTypes(final Type... argTypes) {
		final MultFunc f = new MultFunc();
		f.argTypes = argTypes;
		return f;
	}

	@Override
	public FunctionType getType() {
		if (argTypes.length == 2) {
			final Type left = argTypes[0];
			final Type right = argTypes[1];
			if (isDateOrTimeType(left) || isDateOrTimeType(right)) {
				throw new TypeMismatch(AslCompilerMessages.TYPE__ARITHMETIC_ERROR, left.getName(), right.getName());
			}
		}
		return super.getType();
	}

}
