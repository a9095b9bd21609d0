/*
 * Implements the ASL function sDevN, the sample standard deviation of a list's numeric elements,
 * in two passes: the first sums and counts, the second sums squared deviations from the mean. Null
 * and non-numeric elements are skipped in both passes.
 */
package com.qualara.ae.aslfunctions.stat;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.NumberType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.values.VList;

public class SDevN extends FunctionDef {

	public String getName() {
		return "sDevN";
	}

	public FunctionType getType() {
		return new FunctionType(new ListType(NumberType.get()),
				RealType.get());
	}

	@Override
	public Object apply(Object value) throws EvaluationException {

		VList list = (VList) value;

		if (list == null)
			return null;

		double countedValues = 0;
		double sum = 0;

		double val;

		for (Object object : list) {
			if (object == null || object instanceof Number == false)
				continue;

			val = ((Number) object).doubleValue();
			sum += val;
			countedValues++;
		}

		// Two numeric values are the minimum because the divisor is n - 1; an empty, null-only or
		// single-value list yields null.
		if (countedValues > 1) {
			double mean = sum / countedValues;

			sum = 0;
			val = 0;

			double vsquare = 0;
			for (Object object : list) {
				if (object == null || object instanceof Number == false)
					continue;

				val = ((Number) object).doubleValue() - mean;
				vsquare = val * val;
				sum += vsquare;
			}

			// Example: [2, 4, null] gives n 2 and mean 3, squared deviations 1 + 1 = 2, so sqrt(2
			// / 1) ≈ 1.414.
			double sDev = Math.sqrt(sum / (countedValues - 1));

			Double ret = (double) sDev;

			if (ret != null) {
				// An overflowing sum makes the result infinite or NaN, which is reported as null.
				if (Double.isInfinite(ret) || Double.isNaN(ret)) {
					ret = null;
				}
			}

			return ret;
		}

		return null;
	}

}
