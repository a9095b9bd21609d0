/*
 * Base of the binary comparison and logical operator nodes, each a Func named by its operator
 * symbol over exactly two arguments; makeTerm maps an operator string to the matching subclass.
 */
package com.qualara.ae.asl.compiler.terms;

public abstract class BoolTerm extends Func {
    public BoolTerm(String name, Term left, Term right) {
        super(new Name(name), FuncArg.fromArray(left, right));
    }

    /**
     * An unknown operator such as "+" falls through every branch and gets null back, so callers
     * must check; a null name throws NullPointerException at the first equals.
     */
    public static BoolTerm makeTerm(String name, Term left, Term right) {
        if (name.equals("<")) {
            return new Lt(left, right);
        }
        else if (name.equals(">")) {
            return new Gt(left, right);
        }
        else if (name.equals("<=")) {
            return new Lte(left, right);
        }
        else if (name.equals(">=")) {
            return new Gte(left, right);
        }
        else if (name.equals("==")) {
            return new Eq(left, right);
        }
        else if (name.equals("!=")) {
            return new Neq(left, right);
        }
        else if (name.equals("and")) {
            return new And(left, right);
        }
        else if (name.equals("or")) {
            return new Or(left, right);
        }
        return null;
    }

    public Term getLeft() {
        return args.getArg();
    }

    public Term getRight() {
        return args.getRest().getArg();
    }
}
