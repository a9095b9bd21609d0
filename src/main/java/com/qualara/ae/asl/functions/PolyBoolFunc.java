/*
 * The ordering operators as curried functions. apply keeps the left operand and returns a function
 * that compares it with the right one, after checking for nulls; the subclass compare overloads
 * are chosen by the runtime classes of the operands. The type T -> T -> Boolean makes both
 * operands share one type once it is instantiated.
 */
package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.BooleanType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeParam;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.util.ParamUtils;
import com.qualara.utilities.i18n.LocMsg;

/**
 * Base of the ordering operators (<, <=, >, >=) on numbers, strings and characters. Both operands
 * have one type T. A missing operand gives a missing result, or false under treat-null-as-false.
 */
public abstract class PolyBoolFunc extends FunctionDef implements Polymorphic {

	/** Argument types of the call this variant was built for. */
	protected Type[] argTypes = {};

	/**
	 * One parameter object per instance, used in both operand positions. Instantiation maps it to
	 * a single fresh variable per call, so "a" < 1 fails: the variable is bound to String, and
	 * String against Int is a mismatch.
	 */
	private final TypeParam t = new TypeParam("T");

	public abstract Boolean compare(Number left, Number right);

	public abstract Boolean compare(String left, String right);

	public abstract Boolean compare(Character left, Character right);

	@Override
	public FunctionType getType() {
		return new FunctionType(t, new FunctionType(t, BooleanType.get()));
	}

	@Override
	public Object apply(final Object value) throws EvaluationException {
		final Object arg1 = value;
		return new FunctionDef() {
			@Override
			public FunctionType getType() {
				// The inner function's type reuses the same T as the outer one.
				return new FunctionType(t, BooleanType.get());
			}

			@Override
			public Object apply(final Object arg2) throws EvaluationException {
				if (arg1 == null || arg2 == null) {
					// A null on either side short-circuits before any compare.
					return ParamUtils.treatNullAsFalse() ? Boolean.FALSE : null;
				}
				// The two operands must be of the same kind among Number, String and Character; a
				// String with a Number throws CANNOT_COMPARE.
				if (arg1 instanceof Number && arg2 instanceof Number) {
					return compare((Number) arg1, (Number) arg2);
				}
				if (arg1 instanceof String && arg2 instanceof String) {
					return compare((String) arg1, (String) arg2);
				}
				if (arg1 instanceof Character && arg2 instanceof Character) {
					return compare((Character) arg1, (Character) arg2);
				}
				throw new EvaluationException(new LocMsg(AslCompilerMessages.CANNOT_COMPARE, new Object[]{arg1, arg2}));
			}
		};
	}
}
