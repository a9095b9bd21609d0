package com.qualara.ae.asl.compiler.typesystem;

import com.qualara.ae.asl.compiler.types.Type;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The types of the names in scope while a term is typed (lambda arguments, captured values), and
 * the variables given to the type parameters written in the lambdas.
 */
public class TypeState {
	private final Map<String, Type> names;
	private final Map<TypeParam, TypeVariable> params;

	public TypeState() {
		this(new HashMap<String, Type>(), new IdentityHashMap<TypeParam, TypeVariable>());
	}

	/** A state knowing the given names; a name given no type may have any type. */
	public TypeState(Map<String, Type> names) {
		this(new HashMap<String, Type>(names), new IdentityHashMap<TypeParam, TypeVariable>());
		for (Map.Entry<String, Type> e : this.names.entrySet()) {
			if (e.getValue() == null) {
				e.setValue(new TypeVariable());
			}
		}
	}

	private TypeState(Map<String, Type> names, Map<TypeParam, TypeVariable> params) {
		this.names = names;
		this.params = params;
	}

	/** A state that also knows name with the given type. */
	public TypeState with(String name, Type type) {
		Map<String, Type> m = new HashMap<String, Type>(names);
		m.put(name, type);
		return new TypeState(m, params);
	}

	public Type lookup(String name) {
		return names.get(name);
	}

	/** The variable standing for a written type parameter in this scope. */
	public TypeVariable variableFor(TypeParam param) {
		TypeVariable v = params.get(param);
		if (v == null) {
			v = new TypeVariable();
			params.put(param, v);
		}
		return v;
	}
}
