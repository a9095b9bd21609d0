package com.qualara.utilities.strings;

/**
 * An object that prints itself indented by a given prefix.
 */
public interface StringIndent {
	String asString(String tab);
}
