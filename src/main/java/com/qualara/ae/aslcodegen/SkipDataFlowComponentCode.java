package com.qualara.ae.aslcodegen;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.analyticframework.api.stream.StreamComponent;

/**
 * A component fed by the data flow that does not pass it on: the next component is fed by the same
 * source as this one.
 */
public class SkipDataFlowComponentCode extends ComponentCode {

	public SkipDataFlowComponentCode(StreamComponent component) {
		super(component);
	}

	protected SkipDataFlowComponentCode() {
	}

	@Override
	protected Code build() {
		return new SkipDataFlowComponentCode();
	}
}
