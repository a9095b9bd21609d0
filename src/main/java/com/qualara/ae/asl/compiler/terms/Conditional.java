/*
 * Match expression holding an ordered array of Case condition/expression pairs, visitable by both
 * the type checker and the evaluator; the varargs constructor keeps the caller's array as is.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeState;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitable;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitor;
import com.qualara.ae.asl.interpreter.EvalVisitor;

public class Conditional extends Term implements TypeVisitable {

    private Case[] cases;

    public Conditional(Case ... cases) {
        this.cases = cases;
    }

    @Override
    public String getName() {
        return "conditional";
    }

    public Case[] getCases() {
        return cases;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("match {\n");
        // Each case becomes one indented line, so two cases render as "match {\n  case a => b\n
        // case c => d\n}"; no cases give "match {\n}".
        for (Case c: cases) {
            sb.append("  case ").append(c.getCondition()).append(" => ").append(c.getExpression()).append("\n");
        }
        sb.append("}");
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
