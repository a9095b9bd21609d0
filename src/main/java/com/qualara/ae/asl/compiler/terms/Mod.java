/*
 * Remainder node: a Func named "%" applied to two operands.
 */
package com.qualara.ae.asl.compiler.terms;

public class Mod extends Func {
    public Mod(Term left, Term right) {
        super(new Name("%"), FuncArg.fromArray(left, right));
    }
}
