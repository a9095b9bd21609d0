package com.qualara.utilities.functional;

/**
 * A function of no arguments.
 */
public interface Function0<R> {
	R apply();
}
