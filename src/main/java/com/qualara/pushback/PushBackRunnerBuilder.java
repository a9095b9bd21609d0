package com.qualara.pushback;

/**
 * Makes the runner of one environment.
 */
public interface PushBackRunnerBuilder {

	String getEnvironmentName();

	PushBackRunner build();
}
