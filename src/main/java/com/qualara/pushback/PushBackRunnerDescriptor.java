package com.qualara.pushback;

/**
 * Describes the runner an environment offers.
 */
public interface PushBackRunnerDescriptor {
	/** The environment the runner runs steps of (e.g. "sql"). */
	String getEnvironmentName();
}
