package com.qualara.ae.asl.compiler.types;

/**
 * The type of no value, written "()"; it is a subtype of every type (a singleton).
 */
public class NothingType extends Type {

	private static final NothingType INSTANCE = new NothingType();

	public static NothingType get() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "()";
	}

	@Override
	public boolean isSubTypeOf(Type t) {
		return true;
	}
}
