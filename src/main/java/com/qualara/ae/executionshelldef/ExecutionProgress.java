package com.qualara.ae.executionshelldef;

/**
 * How far an execution is, from 0 to 1.
 */
public interface ExecutionProgress {

    float getPercent();

    default String getDescription() {
        return null;
    }
}
