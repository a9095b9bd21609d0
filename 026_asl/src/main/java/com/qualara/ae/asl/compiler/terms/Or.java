package com.qualara.ae.asl.compiler.terms;

/**
 * Logical disjunction node; BoolTerm.makeTerm builds it for the "or" token.
 */
public class Or extends BoolTerm {
    public Or(Term left, Term right) {
        super("or", left, right);
    }
}
