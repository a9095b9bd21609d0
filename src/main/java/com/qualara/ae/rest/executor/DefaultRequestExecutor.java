package com.qualara.ae.rest.executor;

/**
 * An executor that serves logged-in sessions only, unless it says otherwise.
 */
public interface DefaultRequestExecutor extends RequestExecutor {

    @Override
    default boolean needsAuthentication() {
        return true;
    }
}
