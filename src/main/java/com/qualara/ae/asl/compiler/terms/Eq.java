/*
 * Equality node: a BoolTerm named "==" comparing left and right operands.
 */
package com.qualara.ae.asl.compiler.terms;

public class Eq extends BoolTerm {
    public Eq(Term left, Term right) {
        super("==", left, right);
    }
}
