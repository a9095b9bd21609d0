package com.qualara.ae.instrument;

import java.util.Arrays;

/**
 * Minimum, maximum, mean and quantiles of a set of sampled values.
 */
public class DistributionSnapshot {

    private final long[] values;

    public DistributionSnapshot(long[] values) {
        this.values = values.clone();
        Arrays.sort(this.values);
    }

    public long getMin() {
        return values.length == 0 ? 0 : values[0];
    }

    public long getMax() {
        return values.length == 0 ? 0 : values[values.length - 1];
    }

    public double getMean() {
        if (values.length == 0) {
            return 0;
        }
        double sum = 0;
        for (long v : values) {
            sum += v;
        }
        return sum / values.length;
    }

    /** The value below which the given share (0 to 1) of the samples lie. */
    public double getQuantile(double q) {
        if (values.length == 0) {
            return 0;
        }
        int i = (int) Math.ceil(q * values.length) - 1;
        return values[Math.max(0, Math.min(values.length - 1, i))];
    }
}
