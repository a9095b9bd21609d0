package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.DateType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.compiler.types.NumberType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.compiler.types.TimeType;
import com.qualara.ae.asl.compiler.types.TimestampType;
import com.qualara.ae.asl.compiler.types.Type;

/**
 * Base of the binary arithmetic operators. Two Int operands give an Int; other numbers give a
 * Real.
 */
public abstract class BinArithmeticFunc extends FunctionDef implements Polymorphic {

	/** Type once the first operand is applied: Number -> Real. */
	protected static FunctionType RETURN_TYPE = new FunctionType(NumberType.get(), RealType.get());

	/** Argument types of the call this variant was built for; empty for the generic operator. */
	protected Type[] argTypes = {};

	public static boolean isDateOrTimeType(Type t) {
		return t == DateType.get() || t == TimeType.get() || t == TimestampType.get();
	}

	@Override
	public FunctionType getType() {
		if (argTypes.length == 2 && argTypes[0] instanceof IntType && argTypes[1] instanceof IntType) {
			return new FunctionType(IntType.get(), new FunctionType(IntType.get(), IntType.get()));
		}
		return new FunctionType(NumberType.get(), RETURN_TYPE);
	}
}
