package com.qualara.ae.asl.compiler.typesystem;

import com.qualara.ae.asl.compiler.types.Type;

/**
 * A named type parameter, as in a polymorphic function's signature (T => T => Boolean) or a type
 * written with a name that is no built-in type. The type checker gives each use its own
 * {@link TypeVariable}.
 */
public class TypeParam extends Type {
	private final String name;
	private Type boundType;

	public TypeParam(String name) {
		this.name = name;
	}

	public boolean isBound() {
		return boundType != null;
	}

	public Type getBoundType() {
		return boundType;
	}

	public void bind(Type type) {
		this.boundType = type;
	}

	@Override
	public boolean isAbstract() {
		return !isBound() || boundType.isAbstract();
	}

	@Override
	public boolean isSubTypeOf(Type t) {
		return isBound() ? boundType.isSubTypeOf(t) : super.isSubTypeOf(t);
	}

	@Override
	public String getName() {
		return isBound() ? boundType.getName() : name;
	}
}
