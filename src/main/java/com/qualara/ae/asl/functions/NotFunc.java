/*
 * Boolean negation as a predefined function of type Boolean -> Boolean.
 */
package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.BooleanType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.util.ParamUtils;

/**
 * Not operator: !null is null, or true under treat-null-as-false.
 */
public class NotFunc extends FunctionDef {

	@Override
	public String getName() {
		return "!";
	}

	@Override
	public FunctionType getType() {
		return new FunctionType(BooleanType.get(), BooleanType.get());
	}

	@Override
	public Object apply(final Object value) throws EvaluationException {
		// A null input gives null, unless treat-null-as-false is on, in which case it gives true,
		// the same result as !false.
		if (value == null) {
			return ParamUtils.treatNullAsFalse() ? Boolean.TRUE : null;
		}
		return !((Boolean) value);
	}
}
