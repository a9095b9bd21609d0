package com.qualara.ae.combparser;

/**
 * A function used by the parsers to transform their results.
 */
public interface PFunction<A, B> {
	B apply(A a);
}
