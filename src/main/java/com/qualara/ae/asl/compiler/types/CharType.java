package com.qualara.ae.asl.compiler.types;

/**
 * The ASL type Char (a singleton).
 */
public class CharType extends Type {

	private static final CharType INSTANCE = new CharType();

	protected CharType() {
	}

	public static CharType get() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "Char";
	}
}
