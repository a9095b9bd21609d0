package com.qualara.ae.asl.compiler.terms;

/**
 * The arguments of a call, as a linked list: the first argument and the rest (null after the last).
 */
public class FuncArg {
    private Term arg;
    private FuncArg rest;

    public FuncArg(Term arg, FuncArg rest) {
        this.arg = arg;
        this.rest = rest;
    }

    /**
     * Null for no arguments.
     */
    public static FuncArg fromArray(Term... args) {
        FuncArg list = null;
        for (int i = args.length - 1; i >= 0; i--) {
            list = new FuncArg(args[i], list);
        }
        return list;
    }

    public Term getArg() {
        return arg;
    }

    public FuncArg getRest() {
        return rest;
    }

    @Override
    public String toString() {
        return rest == null ? String.valueOf(arg) : arg + ", " + rest;
    }
}
