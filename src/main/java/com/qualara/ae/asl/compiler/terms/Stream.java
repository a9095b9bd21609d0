/*
 * Ordered sequence of member terms printed as a chain joined by " -> ", visitable by both the type
 * checker and the evaluator.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeState;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitable;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitor;
import com.qualara.ae.asl.interpreter.EvalVisitor;

import java.util.Collection;

public class Stream extends Term implements TypeVisitable {

    private Term[] funcs = new Term[0];

    public Stream(Term ... funcs) {
        // The varargs array is stored as passed, while the Collection constructor copies into a
        // new array; getMembers hands out the stored array itself.
        this.funcs = funcs;
    }

    public Stream(Collection<Term> funcs) {
        this.funcs = funcs.toArray(new Term[0]);
    }

    public String getName() {
        return "stream";
    }

    public Term[] getMembers() {
        return funcs;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<funcs.length; i++) {
            // The separator goes before every member but the first, so a, b, c give "a -> b -> c"
            // and no members give "".
            if (i > 0) {
                sb.append(" -> ");
            }
            sb.append(funcs[i].toString());
        }
        return sb.toString();
    }

    public Type accept(TypeVisitor visitor, TypeState state) {
        return visitor.visit(this, state);
    }

    @Override
    public Object accept(EvalVisitor visitor) {
        return visitor.visit(this);
    }

}
