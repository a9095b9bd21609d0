/*
 * One-parameter function literal whose parameter may be absent; toString and stringify both print
 * "( param ) => body" but differ in which parameter types they show.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeState;
import com.qualara.ae.asl.compiler.typesystem.TypeVariable;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitable;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitor;
import com.qualara.ae.asl.interpreter.EvalVisitor;

public class Lambda extends Term implements TypeVisitable {
    private Arg param;
    private Term expression;

    public Lambda(Arg param, Term expression) {
        this.param = param;
        this.expression = expression;
    }

    /**
     * Leaves param null, which both printers render as ().
     */
    public Lambda(Term expression) {
        this.expression = expression;
    }

    public Term getExpression() {
        return expression;
    }

    public Arg getParam() {
        return param;
    }

    @Override
    public String getName() {
        return "lambda";
    }

    @Override
    public String toString() {
        Arg p = getParam();
        // Arg.getType invokes unbound() on a TypeVariable before this check, and an unbound
        // variable is then dropped, so x with an unbound type prints as "( x ) => body".
        Type type = p == null ? null : p.getType();
        if (type instanceof TypeVariable) {
            if (!((TypeVariable)type).isBound()) {
                type = null;
            }
        }
        // With no parameter the text is "( () ) => body"; a bound type T gives "( x : T ) =>
        // body".
        String arg = (p == null) ? "()" :
            (type == null)
                ? p.getArgName()
                : p.getArgName() + " : " + type;
        return "( " + arg + " )" + " => " + expression.toString();
    }

    public Type accept(TypeVisitor visitor, TypeState state) {
        return visitor.visit(this, state);
    }

    @Override
    public Object accept(EvalVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public String stringify() {
        Arg p = getParam();
        Type type = p == null ? null : p.getType();
        if (type instanceof TypeVariable) {
            if (!((TypeVariable)type).isBound()) {
                type = null;
            }
        }
        String arg = (p == null) ? "()" :
            (type == null || type.isAbstract())
                ? p.getArgName()
                : p.getArgName() + " : " + type;
        return "( " + arg + " )" + " => " + expression.stringify();
    }

}
