/*
 * Named parameter term with an optional type that setType can replace later; the one-argument
 * constructor leaves the type null.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeVariable;

public class Arg extends Term {
    private Type type;
    private String argName;

    public Arg(String argName) {
        this(argName, null);
    }

    public Arg(String argName, Type type) {
        this.argName = argName;
        this.type = type;
    }

    public Type getType() {
        if (type instanceof TypeVariable) {
            ((TypeVariable) type).unbound();
        }
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Always "arg", the node kind; the parameter's own name comes from getArgName.
     */
    public String getName() {
        return "arg";
    }

    public String getArgName() {
        return argName;
    }
}
