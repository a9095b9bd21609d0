package com.qualara.ae.asl.util;

import com.qualara.ae.asl.compiler.AslParams;
import com.qualara.ae.asl.compiler.AslParamsScope;

/**
 * Reads the runtime parameters bound by {@link AslParamsScope}.
 */
public class ParamUtils {

	/**
	 * True when the parameter "null.as.false" is "true": comparisons and logic then treat a missing
	 * value as false instead of giving a missing result.
	 */
	public static boolean treatNullAsFalse() {
		AslParams params = AslParamsScope.get().getValue();
		return params != null && Boolean.parseBoolean(params.get(AslParams.NULL_AS_FALSE));
	}
}
