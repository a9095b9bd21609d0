package com.qualara.utilities.collections;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collection helpers.
 */
public class IterableUtils {

	/** The values as a set, in the order given. */
	@SafeVarargs
	public static <T> Set<T> asSet(T... values) {
		return new LinkedHashSet<T>(Arrays.asList(values));
	}
}
