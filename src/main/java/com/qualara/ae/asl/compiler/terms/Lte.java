/*
 * Less-or-equal node: a BoolTerm named "<=" over two operands.
 */
package com.qualara.ae.asl.compiler.terms;

public class Lte extends BoolTerm {
    public Lte(Term left, Term right) {
        super("<=", left, right);
    }
}
