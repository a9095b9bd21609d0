package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.util.ParamUtils;

/**
 * Or operator
 */
public class OrFunc extends BoolFunc {

	@Override
	public String getName() {
		return "or";
	}

	@Override
	protected Boolean applyBool(final Boolean arg1_, final Boolean arg2_) {
		Boolean arg1 = arg1_;
		Boolean arg2 = arg2_;
		// With treat-null-as-false, null becomes false and the result is never null; otherwise
		// true dominates and any other pairing with null yields null.
		if (ParamUtils.treatNullAsFalse()) {
			arg1 = arg1 == null ? false : arg1;
			arg2 = arg2 == null ? false : arg2;
		} else {
			if (arg1 == null && arg2 == null) {
				// null or null = null
				return null;
			}
			if (arg1 == null) {
				// null or true = true
				// null or false = null
				return arg2 ? true : null;
			}
			if (arg2 == null) {
				// true or null = true
				// false or null = null
				return arg1 ? true : null;
			}
		}
		return arg1 || arg2;
	}
}
