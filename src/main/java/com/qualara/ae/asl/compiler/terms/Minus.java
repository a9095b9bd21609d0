/*
 * Subtraction node named "-": a binary form, or any number of operands through the varargs form.
 */
package com.qualara.ae.asl.compiler.terms;

public class Minus extends Func {
    public Minus(Term left, Term right) {
        super(new Name("-"), FuncArg.fromArray(left, right));
    }
    public Minus(Term ... args) {
        super(new Name("-"), FuncArg.fromArray(args));
    }
}
