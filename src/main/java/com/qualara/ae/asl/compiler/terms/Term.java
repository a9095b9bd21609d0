/*
 * Base of the syntax-tree nodes, recording the parser Input where the term starts; equality and
 * hashing rest on that position alone.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.interpreter.EvalVisitor;
import com.qualara.ae.asl.interpreter.VisitableEval;
import com.qualara.ae.combparser.Input;

public abstract class Term implements VisitableEval {

    private Input input;

    public String getName() {
        return "term";
    }

    /**
     * Returns this, so construction and setStartInput can be chained in one expression.
     */
    public Term setStartInput(Input input) {
        this.input = input;
        return this;
    }

    public Input getStartInput() {
        return input;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash depends only on the start input (31 when it is null); equals adds a class
        // check, so two terms of one class at the same input are equal whatever they contain.
        result = prime * result + ((input == null) ? 0 : input.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Term other = (Term) obj;
        if (input == null) {
        if (other.input != null) return false;
        } else
        if (!input.equals(other.input)) return false;
        return true;
    }

    public Object accept(EvalVisitor visitor) {
        // Subclasses without their own override end up here and throw, with the offending term
        // attached.
        throw new EvaluationException(AslCompilerMessages.UNEXPECTED_TERM).setBadTerm(this);
    }

    public String stringify() {
        return toString();
    }
}
