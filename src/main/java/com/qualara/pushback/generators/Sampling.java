package com.qualara.pushback.generators;

import com.qualara.pushback.PushBackGenerator;

/**
 * The step that keeps a random sample of the records.
 */
public interface Sampling extends PushBackGenerator {

	void init(SamplingConf conf);

	interface SamplingConf {
		Integer getRandomSeed();

		/** The share of records kept, from 0 to 1. */
		Double getSamplingRatio();

		/** The ratio is divided by the step (1 or more). */
		Integer getSamplingStep();

		/** True when the sample is the records dropped. */
		Boolean isDiscard();

		/** The most records kept; null for no limit. */
		Long getMaximumSample();
	}
}
