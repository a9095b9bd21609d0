/*
 * Implements the curried "/" operator: apply takes the dividend and returns a one-argument
 * function that takes the divisor and computes the quotient. getType rejects date and time operand
 * types, reading the operand types that buildWithArgTypes places on a new instance.
 */
package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.exception.TypeMismatch;
import com.qualara.utilities.i18n.LocMsg;

public class DivFunc extends BinArithmeticFunc {
	@Override
	public Object apply(final Object value) throws EvaluationException {		
		final Object arg1 = value;
		return new FunctionDef(){
			@Override
			public FunctionType getType() {
				return (FunctionType) DivFunc.this.getType().getReturnType();
			}

			@Override
			public Object apply(final Object value) throws EvaluationException {
				final Object arg2 = value;
				// A null operand or a zero divisor yields null rather than an error, so 5 / 0
				// evaluates to null.
				if (arg1 != null && arg2 != null && ((Number) arg2).doubleValue() != 0){
					if ((arg1 instanceof Long || arg1 instanceof Integer) && (arg2 instanceof Integer || arg2 instanceof Long)) {
						// Two integral operands are divided in double arithmetic and rounded to a
						// long, e.g. 7 / 2 = 3.5 becomes 4 and -7 / 2 = -3.5 becomes -3.
						return Math.round(((Number)arg1).doubleValue() / ((Number)arg2).doubleValue());
					}
					if (arg1 instanceof Number && arg2 instanceof Number) {
						final double result = ((Number)arg1).doubleValue() / ((Number)arg2).doubleValue();
						// Infinite or NaN quotients are reported as null.
						if (Double.isInfinite(result) || Double.isNaN(result)) {
							return null;
						}
						return result;
					}
					throw new EvaluationException(new LocMsg(AslCompilerMessages.CANNOT_DIV, new Object[]{arg1, arg2}));
				}
				return null;
			}};
	}
	@Override
	public String getName() {
		return "/";
	}

	public DivFunc buildWithArgTypes(final Type... argTypes){
		final DivFunc f = new DivFunc();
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
