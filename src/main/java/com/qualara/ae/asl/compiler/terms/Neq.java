/*
 * Inequality node: a BoolTerm named "!=" over two operands.
 */
package com.qualara.ae.asl.compiler.terms;

public class Neq extends BoolTerm {
    public Neq(Term left, Term right) {
        super("!=", left, right);
    }
}
