/*
 * Greater-or-equal node: a BoolTerm named ">=" over two operands.
 */
package com.qualara.ae.asl.compiler.terms;

public class Gte extends BoolTerm {
    public Gte(Term left, Term right) {
        super(">=", left, right);
    }
}
