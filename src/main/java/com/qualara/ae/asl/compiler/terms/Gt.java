/*
 * Greater-than node: a BoolTerm named ">" over two operands.
 */
package com.qualara.ae.asl.compiler.terms;

public class Gt extends BoolTerm {
    public Gt(Term left, Term right) {
        super(">", left, right);
    }
}
