package com.qualara.ae.asl.compiler.terms;

/**
 * Logical disjunction node; BoolTerm.makeTerm builds it for the "or" token.
 */
public class Or extends BoolTerm {
    public Or(Term left, Term right) {
        super("or", left, right);
    }

    /**
     * Returns a new Or of this one and item, so a chain of ors grows by one operand; this term is
     * left unchanged.
     */
    public Or add(Term item) {
        return new Or(this, item);
    }
}
