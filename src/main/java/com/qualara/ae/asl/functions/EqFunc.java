package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.BooleanType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeParam;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.util.ParamUtils;

/**
 * Equality operator
 */
public class EqFunc extends FunctionDef implements Polymorphic {
	/** Polymorphic type variable */
	TypeParam t;
	/** Argument types */
	protected Type[] argTypes;

	
	/**
	 * Both operands share the type variable T, so they must unify to one type.
	 */
	public EqFunc() {
		t = new TypeParam("T");
	}

	@Override
	public String getName() {
		return "==";
	}

	@Override
	public Object apply(final Object value) throws EvaluationException {
		final Object arg1 = value;
		return new FunctionDef() {
			@Override
			public FunctionType getType() {
				return new FunctionType(t, BooleanType.get());
			}
			@Override
			public Object apply(final Object value) throws EvaluationException {
				return applyEquality(arg1, value);
			}
		};
	}

	/**
	 * Applies equality operator. Before the comparison is done missing values
	 * are handled according to parameter 'treat-null-as-false'. 
	 * @param arg1 first argument
	 * @param arg2 second argument
	 * @return result of equality operator
	 * @see com.qualara.ae.asl.util.ParamUtils#treatNullAsFalse()
	 */
	protected Boolean applyEquality(Object arg1, Object arg2) {
		// Null on either side, including both, never compares equal: false under
		// treat-null-as-false, otherwise null.
		if (ParamUtils.treatNullAsFalse()) {
			if (arg1 == null || arg2 == null) {
				return false;
			}
		} else if (arg1 == null || arg2 == null)  {
			return null;
		}
		// Numbers compare by double value, so Long 2 equals Double 2.0 whatever the boxed class.
		if (arg1 instanceof Number && arg2 instanceof Number) {
			return ((Number) arg1).doubleValue() == ((Number) arg2)
					.doubleValue();
		}
		return arg1.equals(arg2);
	}
	
	@Override
	public FunctionType getType() {
		return new FunctionType(t, new FunctionType(t, BooleanType.get()));
	}
	
	/**
	 * Returns a new instance carrying the argument types; this one is left unchanged.
	 */
	public FunctionDef buildWithArgTypes(final Type... argTypes) {
		EqFunc f = new EqFunc();
		f.argTypes = argTypes;
		return f;
	}
}
