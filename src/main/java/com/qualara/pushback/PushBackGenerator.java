package com.qualara.pushback;

/**
 * One step of a push-back (work handed back to the data source, e.g. as SQL). Steps form a chain:
 * each is checked against the step before it.
 */
public interface PushBackGenerator {

	/**
	 * Checks that this step can follow prev (null for the first step) and gives the step that
	 * stands for both; throws when it cannot.
	 */
	PushBackGenerator validate(PushBackGenerator prev);

	/** The name of the environment (e.g. a database kind) that runs this step. */
	String getEnvironmentName();
}
