/*
 * Identifier term holding the name text; it takes part in both type checking and evaluation by
 * passing itself to the matching visit overload of each visitor.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeState;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitable;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitor;
import com.qualara.ae.asl.interpreter.EvalVisitor;

/**
 * An identifier: the name of a value, an argument or a function.
 */
public class Name extends Term implements TypeVisitable {
    private String value;

    public Name(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints the bare identifier with no quotes, unlike Str.
        return value;
    }

    public Type accept(TypeVisitor visitor, TypeState state) {
        return visitor.visit(this, state);
    }

    @Override
    public Object accept(EvalVisitor visitor) {
        // Evaluation hands the name to the EvalVisitor, which determines what the name resolves
        // to.
        return visitor.visit(this);
    }
}
