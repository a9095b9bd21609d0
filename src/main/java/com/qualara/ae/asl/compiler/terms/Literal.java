package com.qualara.ae.asl.compiler.terms;

/**
 * A constant written in the program text; it evaluates to its value.
 */
public abstract class Literal extends Term {
    private String name;

    protected Literal(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public abstract Object getValue();
}
