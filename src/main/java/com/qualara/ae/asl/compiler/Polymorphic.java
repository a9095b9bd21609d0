package com.qualara.ae.asl.compiler;

import com.qualara.ae.asl.compiler.types.Type;

/**
 * A function whose type depends on the types of its arguments. The type checker asks for a
 * variant specialised on the argument types of each call.
 */
public interface Polymorphic {
	FunctionDef buildWithArgTypes(Type... argTypes);
}
