package com.qualara.ae.asl.compiler.terms;

import java.util.List;

/**
 * The value declarations of a program, in the order written.
 */
public class Values extends Term {
    private List<ValueDecl> values;

    public Values(List<ValueDecl> values) {
        this.values = values;
    }

    public List<ValueDecl> getValues() {
        return values;
    }

    @Override
    public String getName() {
        return "values";
    }
}
