package com.qualara.ae.asl.compiler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The words of the ASL language that cannot name a value.
 */
public class Lexer {

	private static final Set<String> RESERVED = new HashSet<String>(
			Arrays.asList("val", "match", "case", "true", "false", "and", "or", "Record", "null"));

	public static boolean isReservedWord(String word) {
		return RESERVED.contains(word);
	}
}
