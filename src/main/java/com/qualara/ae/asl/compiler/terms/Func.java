/*
 * Function application node: a function term plus an argument list, and the base of the operator
 * nodes. When the function term is a Name, the first constructor splits it into an optional prefix
 * and a name; every other constructor delegates to it and then attaches arguments. A FunctionDef
 * can be recorded against the application through setPolyVariant.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeState;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitable;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitor;
import com.qualara.ae.asl.interpreter.EvalVisitor;

public class Func extends Term implements TypeVisitable {

    protected FuncArg args = null;
    protected Term func;

    private String prefix;
    private String name;
    private boolean fieldFunc;
    private String fullName;
    private FunctionDef polyVariant;

    public Func(Term func) {
        this.func = func;
        // A function term that is not a Name leaves name, prefix and fullName null.
        if (func instanceof Name) {
            Name n = (Name)func;
            String s = n.getValue();
            // Only names starting with a letter are split on ":"; "ns:f" gives prefix ns and full
            // name "ns:f", "f" gives full name "f", and an operator like "+" sets only name,
            // leaving fullName null.
            if (s.length() > 0 && Character.isLetter(s.charAt(0))) {
                String[] parts = s.split(":");
                if (parts.length == 2) {
                    prefix = parts[0];
                    name = parts[1];
                    fullName = prefix + ":" + name;
                }
                else {
                    name = parts[0];
                    fullName = name;
                }
            }
            else {
                name = s;
            }
        }
    }

    public Func(Term func, FuncArg args) {
        this(func);
        this.args = args;
    }

    public Func(Term func, Term ... args) {
        this(func);
        this.args = FuncArg.fromArray(args);
    }

    /**
     * Copies the function term, shares the same args object and keeps fieldFunc, but does not
     * carry over polyVariant.
     */
    public Func(Func f) {
        this(f.func);
        args = f.args;
        fieldFunc = f.fieldFunc;
    }

    public Func(Func f, boolean fieldFunc) {
        this(f);
        this.fieldFunc = fieldFunc;
    }

    public void setPolyVariant(FunctionDef polyVariant) {
        this.polyVariant = polyVariant;
    }

    public String getFullName() {
        return fullName;
    }

    public FunctionDef getPolyVariant() {
        return polyVariant;
    }

    public boolean isFieldFunc() {
        return fieldFunc;
    }

    public FuncArg getArgs() {
        return args;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getPrefixName() {
        return prefix;
    }

    public Term getFunc() {
        return func;
    }

    @Override
    public String toString() {
        // A Name function prints as its raw value, any other function term is wrapped in
        // parentheses, and a null args renders as "( )".
        String app = (func instanceof Name)
                        ? ((Name)func).getValue()
                        : "(" + func + ")";
        return args == null
                ? app + "( )"
                : app + "( " + args + " )";
    }

    /**
     * Attempt to find an operator-specific function type that matches the application.
     */
    public FunctionType lookupType() {
        // This class returns null, so callers must allow for no type.
        return null;
    }

    /**
     * Attempt to get the FunctionDef being applied.
     */
    public FunctionDef lookupFunction() {
        return null;
    }

    public Type accept(TypeVisitor visitor, TypeState state) {
        return visitor.visit(this, state);
    }

    @Override
    public Object accept(EvalVisitor visitor) {
        return visitor.visit(this);
    }

}
