/*
 * An immutable cursor over a string: each drop returns a new StringInput sharing the same text at
 * a later offset, and line and column are computed from the text when asked. Equality compares the
 * text by identity, so two positions are equal only within one String instance.
 */
package com.qualara.ae.combparser;

/**
 * An Input over a String.
 */
public class StringInput implements Input {

	private final String text;
	private final int offset;

	public StringInput(String text) {
		this(text, 0);
	}

	private StringInput(String text, int offset) {
		this.text = text;
		this.offset = offset;
	}

	public boolean atEnd() {
		return offset >= text.length();
	}

	public char first() {
		return text.charAt(offset);
	}

	public Input drop(int n) {
		return new StringInput(text, Math.min(text.length(), offset + n));
	}

	public boolean startsWith(String s) {
		return text.startsWith(s, offset);
	}

	public int getOffset() {
		return offset;
	}

	public int getLine() {
		int line = 1;
		for (int i = 0; i < offset; i++) {
			if (text.charAt(i) == '\n') line++;
		}
		return line;
	}

	public int getColumn() {
		// For an offset on the first line, lastIndexOf gives -1, so offset 4 gives column 5. With
		// a newline at index 6, offset 9 gives column 3.
		return offset - text.lastIndexOf('\n', offset - 1);
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(text) * 31 + offset;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StringInput && ((StringInput) o).text == text && ((StringInput) o).offset == offset;
	}

	@Override
	public String toString() {
		return "line " + getLine() + ", column " + getColumn();
	}
}
