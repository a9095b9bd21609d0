package com.qualara.ae.asl.interpreter;

/**
 * A term the interpreter can evaluate.
 */
public interface VisitableEval {
	Object accept(EvalVisitor visitor);
}
