package com.qualara.utilities.functional;

/**
 * A procedure of one argument.
 */
public interface Function1Unit<A> {
	void apply(A a);
}
