/*
 * Placeholder term named "Nothing" that prints as "_" and overrides both visitor entry points, so
 * evaluation dispatches to the visitor instead of Term's throwing default.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeState;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitable;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitor;
import com.qualara.ae.asl.interpreter.EvalVisitor;

public class Nothing extends Term implements TypeVisitable {

    public String getName() {
        return "Nothing";
    }

    public Type accept(TypeVisitor visitor, TypeState state) {
        return visitor.visit(this, state);
    }

    @Override
    public String toString() {
        return "_";
    }

    @Override
    public Object accept(EvalVisitor visitor) {
        return visitor.visit(this);
    }

}
