package com.qualara.math.statistics;

import com.qualara.math.MissingValue;

import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.distribution.TDistribution;

/**
 * Cumulative distribution functions; a result that cannot be computed is the missing value.
 */
public class DistributionFunctions {

	/** P(X <= x) for the F distribution with df1 and df2 degrees of freedom. */
	public static double cdfF(double x, double df1, double df2) {
		if (df1 <= 0 || df2 <= 0) {
			return MissingValue.getMissing();
		}
		return new FDistribution(null, df1, df2).cumulativeProbability(x);
	}

	/** P(X <= x) for Student's t distribution with df degrees of freedom. */
	public static double cdfT(double x, double df) {
		if (df <= 0) {
			return MissingValue.getMissing();
		}
		return new TDistribution(null, df).cumulativeProbability(x);
	}
}
