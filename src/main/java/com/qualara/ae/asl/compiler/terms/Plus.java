/*
 * Addition node: a Func named "+" applied to two operands.
 */
package com.qualara.ae.asl.compiler.terms;

public class Plus extends Func {
    public Plus(Term left, Term right) {
        super(new Name("+"), FuncArg.fromArray(left, right));
    }
}
