package com.qualara.ae.asl.compiler.typesystem;

import com.qualara.ae.asl.compiler.types.Type;

/**
 * A term the type checker can type.
 */
public interface TypeVisitable {
	Type accept(TypeVisitor visitor, TypeState state);
}
