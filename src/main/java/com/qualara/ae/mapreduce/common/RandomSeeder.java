package com.qualara.ae.mapreduce.common;

import java.util.Random;

/**
 * A repeatable sequence of seeds drawn from one seed, so each task of a job gets its own seed and
 * a rerun gets the same ones.
 */
public class RandomSeeder {

	private final Random random;

	public RandomSeeder(int seed) {
		random = new Random(seed);
	}

	public int nextIntSeed() {
		return random.nextInt();
	}
}
