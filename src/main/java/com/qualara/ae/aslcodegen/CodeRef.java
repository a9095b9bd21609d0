package com.qualara.ae.aslcodegen;

import com.qualara.ae.asl.compiler.terms.codegen.Code;

/**
 * A reference, by name, to a stream defined elsewhere in the program.
 */
public class CodeRef extends Code {

	private String referenceName;

	public CodeRef(String referenceName) {
		this.referenceName = referenceName;
	}

	public String getReferenceName() {
		return referenceName;
	}

	@Override
	protected Code build() {
		return new CodeRef(referenceName);
	}

	@Override
	public String getName() {
		return "ref";
	}
}
