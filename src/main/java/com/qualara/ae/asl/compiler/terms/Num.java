/*
 * Numeric literal base whose toString prints getValue(), which must be non-null.
 */
package com.qualara.ae.asl.compiler.terms;

public abstract class Num extends Literal {

    public Num(String name) {
        super(name);
    }

    public String toString() {
        return getValue().toString();
    }

}
