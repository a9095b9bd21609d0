package com.qualara.ae.asl.compiler;

import com.qualara.utilities.thread.ThreadScope;

/**
 * Binds the {@link AslParams} of a compilation or a code generation to the running thread.
 */
public class AslParamsScope extends ThreadScope<AslParams> {

	private static final AslParamsScope INSTANCE = new AslParamsScope();

	public static AslParamsScope get() {
		return INSTANCE;
	}
}
