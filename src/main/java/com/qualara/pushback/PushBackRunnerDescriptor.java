package com.qualara.pushback;

/**
 * Describes the runner an environment offers.
 */
public interface PushBackRunnerDescriptor {
}
