package com.qualara.analyticframework.api;

/** The configuration of the environment a stream is executed in. */
public interface ExecutionConfig {
}
