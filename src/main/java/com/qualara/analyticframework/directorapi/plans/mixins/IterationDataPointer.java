package com.qualara.analyticframework.directorapi.plans.mixins;

/**
 * A plan that says where its input comes from: input branches of the director, or the results of
 * earlier iterations.
 */
public interface IterationDataPointer {

	Source[] readDataFromInputs();

	/** Where one input comes from. */
	interface Source {
	}

	/** An input branch of the director, by its stream name. */
	interface ExternalSource extends Source {
		String get();
	}

	/** The results of an earlier iteration, by its index (from 0). */
	interface IterationSource extends Source {
		int get();
	}
}
