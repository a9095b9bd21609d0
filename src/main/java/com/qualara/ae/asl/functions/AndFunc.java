package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.util.ParamUtils;

/**
 * And operator
 */
public class AndFunc extends BoolFunc {

	@Override
	public String getName() {
		return "and";
	}

	@Override
	protected Boolean applyBool(final Boolean arg1_, final Boolean arg2_) {
		Boolean arg1 = arg1_;
		Boolean arg2 = arg2_;

		// With treat-null-as-false, null becomes false and the result is never null; otherwise
		// false dominates and any other pairing with null yields null.
		if (ParamUtils.treatNullAsFalse()) {
			arg1 = arg1 == null ? false : arg1;
			arg2 = arg2 == null ? false : arg2;
		} else {
			if (arg1 == null && arg2 == null) {
				// null and null = null
				return null;
			}
			if (arg1 == null) {
				// null and true = null
				// null and false = false
				return arg2 ? null : false;
			}
			if (arg2 == null) {
				// true and null = null
				// false and null = false
				return arg1 ? null : false;
			}
		}
		return arg1 && arg2;
	}
}
