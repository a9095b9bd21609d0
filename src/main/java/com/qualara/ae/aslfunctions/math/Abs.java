/*
 * Returns the absolute value of a Long or Double argument and keeps its kind. Its type depends on
 * the argument: buildWithArgTypes yields a fresh Abs holding the argument types, and getType then
 * maps an integer argument type to itself and any other type to real.
 */
package com.qualara.ae.aslfunctions.math;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.aslfunctions.AslFunctionsMessages;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.validation.ValidationUtils;

public class Abs extends FunctionDef implements Polymorphic {

	/**
	 * Stays empty on an instance not made by buildWithArgTypes, so getType falls back to real to
	 * real.
	 */
	protected Type[] argTypes = new Type[0];

	public Object apply(Object x) throws EvaluationException {
		if(x == null) return null;
		if(x instanceof Double) {
			// A null from checkDoubleValue makes abs return null instead of a number.
			final Double checked = ValidationUtils.checkDoubleValue((Double)x);
			if(checked == null) return null;
			return Math.abs(checked);
		} else if(x instanceof Long) {
			final long result = Math.abs(((Long)x).longValue());
			// Math.abs(Long.MIN_VALUE) overflows back to Long.MIN_VALUE, so that input alone gives
			// null; abs(-5L) gives 5L.
			if(result == Long.MIN_VALUE) return null;
			return result;
		} else throw new EvaluationException(new LocMsg(AslFunctionsMessages.CANNOT_APPLY_ON, "abs", x));
	}

	@Override
	public String getName() {
		return "abs";
	}

	@Override
	public FunctionType getType() {
		if(argTypes.length == 1){
			final Type argType = argTypes[0];
			if(argType instanceof IntType){
				return new FunctionType(argType, argType);
			} else if(argType instanceof RealType){
				return new FunctionType(RealType.get(), RealType.get());
			}
		}
		return new FunctionType(RealType.get(), RealType.get());
	}

	@Override
	public Abs buildWithArgTypes(Type... argTypes) {
		Abs a = new Abs();
		a.argTypes = argTypes;
		return a;
	}
}
