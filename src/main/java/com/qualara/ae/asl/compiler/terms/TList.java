/*
 * List literal term that keeps its member terms in an array and dispatches to the type and
 * evaluation visitors. The constructor stores the array it receives and getMembers returns that
 * same array, so a change through either reference shows in the term.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeState;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitable;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitor;
import com.qualara.ae.asl.interpreter.EvalVisitor;

/**
 * List literal: [a, b, ...].
 */
public class TList extends Term implements TypeVisitable {
    private Term[] members;

    public TList(Term... members) {
        this.members = members;
    }

    public Term[] getMembers() {
        return members;
    }

    @Override
    public String getName() {
        return "list";
    }

    @Override
    public String toString() {
        // Example: members a and b print as "[ a, b ]", and an empty list prints as "[  ]" with
        // two spaces.
        StringBuilder sb = new StringBuilder("[ ");
        for (int i = 0; i < members.length; i++) {
            // The separator goes before every member but the first.
            sb.append(i > 0 ? ", " : "").append(members[i]);
        }
        return sb.append(" ]").toString();
    }

    public Type accept(TypeVisitor visitor, TypeState state) {
        return visitor.visit(this, state);
    }

    @Override
    public Object accept(EvalVisitor visitor) {
        return visitor.visit(this);
    }
}
