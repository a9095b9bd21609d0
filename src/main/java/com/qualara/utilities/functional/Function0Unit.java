package com.qualara.utilities.functional;

/**
 * A procedure of no arguments.
 */
public interface Function0Unit {
	void apply();
}
