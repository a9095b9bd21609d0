/*
 * Division node: a Func named "/" applied to left and right operands.
 */
package com.qualara.ae.asl.compiler.terms;

public class Div extends Func {
    public Div(Term left, Term right) {
        super(new Name("/"), FuncArg.fromArray(left, right));
    }
}
