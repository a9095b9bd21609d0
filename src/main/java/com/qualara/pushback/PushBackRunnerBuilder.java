package com.qualara.pushback;

/**
 * Makes the runner of one environment.
 */
public interface PushBackRunnerBuilder {

	PushBackRunnerDescriptor getDescriptor();

	PushBackRunner build();
}
