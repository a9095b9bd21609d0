/*
 * A progress value that cannot change; its description stays the interface default, which is null.
 */
package com.qualara.ae.executionshelldef;

/**
 * A fixed progress value.
 */
public class ExecutionProgressBase implements ExecutionProgress {

    private final float percent;

    public ExecutionProgressBase(float percent) {
        this.percent = percent;
    }

    public float getPercent() {
        return percent;
    }
}
