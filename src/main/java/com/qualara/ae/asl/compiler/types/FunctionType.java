/*
 * Function type from one argument type to a return type, printed as "A => R". Subtyping follows
 * the function rule: the argument side is contravariant and the result side covariant. It is
 * abstract when either side is.
 */
package com.qualara.ae.asl.compiler.types;

/**
 * The type of a one-argument function; functions of more arguments are curried.
 */
public class FunctionType extends Type {

	private final Type argType;
	private final Type returnType;

	public FunctionType(Type argType, Type returnType) {
		this.argType = argType;
		this.returnType = returnType;
	}

	public Type getArgType() {
		return argType;
	}

	public Type getReturnType() {
		return returnType;
	}

	@Override
	public boolean isAbstract() {
		return argType.isAbstract() || returnType.isAbstract();
	}

	@Override
	public String getName() {
		// A function-typed argument is parenthesised, so (Int => Int) => Int prints differently
		// from Int => Int => Int, whose return type is the function.
		String arg = argType instanceof FunctionType ? "(" + argType + ")" : String.valueOf(argType);
		return arg + " => " + returnType;
	}

	@Override
	public boolean isSubTypeOf(Type t) {
		if (t instanceof FunctionType) {
			FunctionType f = (FunctionType) t;
			// Example: Number => Int is a subtype of Int => Number, since the expected argument
			// Int is a subtype of Number and the return Int is a subtype of Number.
			return f.argType.isSubTypeOf(argType) && returnType.isSubTypeOf(f.returnType);
		}
		return super.isSubTypeOf(t);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FunctionType && argType.equals(((FunctionType) o).argType)
				&& returnType.equals(((FunctionType) o).returnType);
	}

	@Override
	public int hashCode() {
		return argType.hashCode() * 31 + returnType.hashCode();
	}
}
