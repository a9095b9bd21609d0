/*
 * Implements the curried "%" operator: apply captures the dividend and returns a function that
 * takes the divisor and computes the remainder. getType uses operand types supplied through
 * buildWithArgTypes to reject date and time operands and to type Int % Int as Int.
 */
package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.compiler.types.NumberType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.exception.TypeMismatch;
import com.qualara.utilities.i18n.LocMsg;

public class ModFunc extends FunctionDef implements Polymorphic {

	/**
	 * Signature of the partially applied function: Number in, Real out.
	 */
	private static final FunctionType RETURN_TYPE = new FunctionType(
			NumberType.get(), RealType.get());
	/**
	 * Empty by default, so the getType of a plain instance skips the operand checks.
	 */
	protected Type[]                  argTypes    = {};

	@Override
	public Object apply(final Object value) throws EvaluationException {
		final Object arg1 = value;
		return new FunctionDef() {
			@Override
			public FunctionType getType() {
				// The partial function reports Number to Real whatever the operand types are.
				return RETURN_TYPE;
			}

			@Override
			public Object apply(final Object value) throws EvaluationException {
				final Object lv = arg1;
				final Object rv = value;
				// A null operand or a zero divisor yields null, e.g. 7 % 0 evaluates to null.
				if (lv != null && rv != null && ((Number) rv).doubleValue() != 0) {
					// Only Long or Integer operands stay integral, with the sign following the dividend, e.g. -7
					// % 3 = -1. Other numeric operands take the double path, e.g. 7.5 % 2 = 1.5.
					if ((lv instanceof Long || lv instanceof Integer) && (rv instanceof Long || rv instanceof Integer)) {
						return ((Number) lv).longValue() % ((Number) rv).longValue();
					}
					if (lv instanceof Number) {
						return ((Number) lv).doubleValue() % ((Number) rv).doubleValue();
					}
					// Reached only when the dividend is not a Number.
					throw new EvaluationException(new LocMsg(AslCompilerMessages.CANNOT_MOD, new Object[]{lv, rv}));
				}
				return null;
			}
		};
	}

	@Override
	public String getName() {
		return "%";
	}

	@Override
	public FunctionType getType() {
		if (argTypes.length == 2) {
			final Type t1 = argTypes[0];
			final Type t2 = argTypes[1];
			if (BinArithmeticFunc.isDateOrTimeType(t1) || BinArithmeticFunc.isDateOrTimeType(t2)) {
				throw new TypeMismatch(AslCompilerMessages.TYPE__ARITHMETIC_ERROR, t1.getName(), t2.getName());
			} else if (t1 instanceof IntType && t2 instanceof IntType) {
				return new FunctionType(t1, new FunctionType(t2, IntType.get()));

			}
		}
		// Any other pair of types, or a different count, is typed as Number curried into Number to
		// Real.
		return new FunctionType(NumberType.get(), RETURN_TYPE);
	}

	public ModFunc buildWithArgTypes(final Type... argTypes) {
		final ModFunc f = new ModFunc();
		f.argTypes = argTypes;
		return f;
	}

}
