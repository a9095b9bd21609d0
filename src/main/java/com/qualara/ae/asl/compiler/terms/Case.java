package com.qualara.ae.asl.compiler.terms;

/**
 * One case of a match: when the condition holds (or is the wildcard "_"), the expression is the
 * result.
 */
public class Case extends Term {
    private Term condition;
    private Term expression;

    public Case(Term condition, Term expression) {
        this.condition = condition;
        this.expression = expression;
    }

    public Term getCondition() {
        return condition;
    }

    public Term getExpression() {
        return expression;
    }

    @Override
    public String getName() {
        return "case";
    }
}
