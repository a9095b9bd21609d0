package com.qualara.ae.rest.executor;

/**
 * Marks the executor that logs a user in.
 */
public interface NonceGenerateExecutor {
}
