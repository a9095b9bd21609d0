/*
 * Boolean literal term named "bool" through Literal; type checking passes it to the visitor's
 * visit overload for Bool.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeState;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitable;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitor;

/**
 * Boolean literal: true or false.
 */
public class Bool extends Literal implements TypeVisitable {
    private Boolean value;

    public Bool(Boolean value) {
        super("bool");
        this.value = value;
    }

    public Boolean getValue() {
        return value;
    }

    public String toString() {
        // String.valueOf prints "null" instead of throwing when the value is null.
        return String.valueOf(value);
    }

    public Type accept(TypeVisitor visitor, TypeState state) {
        return visitor.visit(this, state);
    }
}
