package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.BooleanType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.exception.EvaluationException;

/**
 * Helper class for implementing logical operators
 */
public abstract class BoolFunc extends FunctionDef {
	/**
	 * Type of the operator once its first operand is applied: Boolean -> Boolean.
	 */
	protected static final FunctionType RETURN_TYPE = new FunctionType(BooleanType.get(), BooleanType.get());

	@Override
	public  FunctionType getType() {
		return new FunctionType(BooleanType.get(), RETURN_TYPE);
	}

	/**
	 * Required binary boolean operation
	 * @param arg1 first argument
	 * @param arg2 second arguments
	 * @return result of the operation
	 */
	abstract protected Boolean applyBool(Boolean arg1, Boolean arg2);
	/**
	 * Curried: takes the first operand and returns a function awaiting the second, so the full
	 * type is Boolean -> (Boolean -> Boolean). A non-Boolean operand fails its cast only when the
	 * second operand arrives.
	 */
	@Override
	public Object apply(final Object value) throws EvaluationException {
		final Object arg1 = value; 
		return new FunctionDef(){

			@Override
			public FunctionType getType() {
				return new FunctionType ( BooleanType.get(), BooleanType.get() );
			}

			@Override
			public Object apply(final Object value) throws EvaluationException {
				final Object arg2 = value;
				return applyBool((Boolean) arg1, (Boolean) arg2);
			}};
	}
}
