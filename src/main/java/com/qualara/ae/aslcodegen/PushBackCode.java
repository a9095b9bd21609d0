package com.qualara.ae.aslcodegen;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.pushback.PushBackGenerator;

/**
 * A part of an execution plan that the data source runs, described by its push-back step.
 */
public class PushBackCode extends Code {

	protected PushBackGenerator pushBackGenerator;

	public PushBackCode(PushBackGenerator pushBackGenerator) {
		this.pushBackGenerator = pushBackGenerator;
	}

	protected PushBackCode() {
	}

	public PushBackGenerator getPushBack() {
		return pushBackGenerator;
	}

	@Override
	protected Code build() {
		return new PushBackCode();
	}

	@Override
	public PushBackCode copy() {
		PushBackCode c = (PushBackCode) super.copy();
		c.pushBackGenerator = pushBackGenerator;
		return c;
	}

	@Override
	public String getName() {
		return "pushback";
	}
}
