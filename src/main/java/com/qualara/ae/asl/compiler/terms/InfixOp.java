package com.qualara.ae.asl.compiler.terms;

/**
 * Marks a binary operator node that prints in infix form, e.g. "a < b".
 */
public interface InfixOp {
}
