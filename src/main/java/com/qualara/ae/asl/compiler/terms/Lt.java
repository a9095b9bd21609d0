/*
 * Less-than node: a BoolTerm named "<" over two operands.
 */
package com.qualara.ae.asl.compiler.terms;

public class Lt extends BoolTerm {
    public Lt(Term left, Term right) {
        super("<", left, right);
    }
}
