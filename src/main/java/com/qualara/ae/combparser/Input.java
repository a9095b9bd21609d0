package com.qualara.ae.combparser;

/**
 * A position in the text being parsed. Inputs are immutable; moving on gives a new Input.
 */
public interface Input {

	/** True when no character is left. */
	boolean atEnd();

	/** The character at this position. */
	char first();

	/** The input n characters further on. */
	Input drop(int n);

	/** True when the text at this position starts with s. */
	boolean startsWith(String s);

	/** Offset from the start of the text. */
	int getOffset();

	int getLine();

	int getColumn();
}
