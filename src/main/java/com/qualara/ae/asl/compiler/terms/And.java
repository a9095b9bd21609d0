/*
 * Logical "and" node: a BoolTerm named "and" over two operands.
 */
package com.qualara.ae.asl.compiler.terms;

public class And extends BoolTerm {
    public And(Term left, Term right) {
        super("and", left, right);
    }
}
