/*
 * Multiplication node: a Func named "*" applied to two operands.
 */
package com.qualara.ae.asl.compiler.terms;

public class Mult extends Func {
    public Mult(Term left, Term right) {
        super(new Name("*"), FuncArg.fromArray(left, right));
    }
}
