/*
 * Implements the curried "-" operator: apply captures the left operand and returns a function that
 * subtracts the right one. getType derives the result type and, unlike the other arithmetic
 * operators, accepts date, time and timestamp left operands. Type checking goes through an
 * instance made by buildWithArgTypes, whose operand types getType reads.
 */
package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.DateType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.compiler.types.NumberType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.compiler.types.TimeType;
import com.qualara.ae.asl.compiler.types.TimestampType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.utilities.i18n.LocMsg;

public class MinusFunc extends BinArithmeticFunc {
	@Override
	public Object apply(final Object value) throws EvaluationException {
		final Object arg1 = value;
		return new FunctionDef() {
			@Override
			public FunctionType getType() {
				return (FunctionType) MinusFunc.this.getType().getReturnType();
			}

			@Override
			public Object apply(final Object value) throws EvaluationException {
				final Object lv = arg1;
				final Object rv = value;
				// Either operand null makes the difference null.
				if (lv != null && rv != null) {
					if ((lv instanceof Long || lv instanceof Integer) && (rv instanceof Integer || rv instanceof Long)) {
						// Two integral operands stay exact in long arithmetic, e.g. 5 - 7 = -2 as
						// a Long; any other numeric pair uses doubles, e.g. 5 - 2.5 = 2.5, and a
						// non-numeric pair throws.
						return ((Number)lv).longValue() - ((Number)rv).longValue();
					}
					if (lv instanceof Number && rv instanceof Number) {
						return ((Number)lv).doubleValue() - ((Number)rv).doubleValue();
					}
					throw new EvaluationException(new LocMsg(AslCompilerMessages.CANNOT_SUBSTRACT, new Object[]{lv, rv}));
				}
				return null;
			}
		};
	}

	@Override
	public String getName() {
		return "-";
	}

	@Override
	public FunctionType getType() {
		if (argTypes.length == 2) {
			final Type left = argTypes[0];
			final Type right = argTypes[1];
			// Types are compared by identity against the singletons from get(). A date minus an
			// Int or Real is typed as a date, while a date minus a date is typed as Real; time and
			// timestamp follow the same pattern below.
			if (left == DateType.get() && (right == IntType.get() || right == RealType.get() || right == DateType.get())) {
				if (right == IntType.get() || right == RealType.get()) {
					return new FunctionType(left, new FunctionType(right, DateType.get()));
				}
				return new FunctionType(left, new FunctionType(right, RealType.get()));
			}
			if (left == TimeType.get() && (right == IntType.get() || right == RealType.get() || right == TimeType.get())) {
				if (right == IntType.get() || right == RealType.get()) {
					return new FunctionType(left, new FunctionType(right, TimeType.get()));
				}
				return new FunctionType(left, new FunctionType(right, RealType.get()));
			}
			if (left == TimestampType.get() && (right == IntType.get() || right == RealType.get() || right == TimestampType.get())) {
				if (right == IntType.get() || right == RealType.get()) {
					return new FunctionType(left, new FunctionType(right, TimestampType.get()));
				}
				return new FunctionType(left, new FunctionType(right, RealType.get()));
			}
			// Two operand types matching none of the date and time rules fall back to the
			// inherited typing.
			return super.getType();
		}
		// Without exactly two operand types, the signature is Number curried into the inherited
		// RETURN_TYPE.
		return new FunctionType(NumberType.get(), RETURN_TYPE);
	}

	public MinusFunc buildWithArgTypes(final Type... argTypes) {
		final MinusFunc f = new MinusFunc();
		f.argTypes = argTypes;
		return f;
	}
}
