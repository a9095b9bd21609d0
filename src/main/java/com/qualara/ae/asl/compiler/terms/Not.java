/*
 * Negation node: a Func named "!" with exactly one argument.
 */
package com.qualara.ae.asl.compiler.terms;

public class Not extends Func {
    public Not(Term arg) {
        super(new Name("!"), FuncArg.fromArray(arg));
    }
}
