/*
 * Power node: a Func named "^" applied to two operands.
 */
package com.qualara.ae.asl.compiler.terms;

public class Pow extends Func {
    public Pow(Term left, Term right) {
        super(new Name("^"), FuncArg.fromArray(left, right));
    }
}
