package com.qualara.pushback;

/**
 * Makes a push-back step of one kind.
 */
public interface PushBackGeneratorBuilder {

	PushBackGenerator build();
}
