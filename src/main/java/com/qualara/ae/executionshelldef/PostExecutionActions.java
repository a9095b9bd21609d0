package com.qualara.ae.executionshelldef;

import com.qualara.utilities.functional.Function1Unit;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Actions ASL functions leave to run once the last segment of an execution has ended, by key
 * (a later action under a key replaces the earlier one).
 */
public class PostExecutionActions {

    private final Map<String, Function1Unit<ExecutionResults>> actions = new LinkedHashMap<String, Function1Unit<ExecutionResults>>();

    public synchronized void setAction(String key, Function1Unit<ExecutionResults> action) {
        actions.put(key, action);
    }

    /** Runs every action, in the order they were first set, with the execution's results. */
    public void runAllPostActions(ExecutionResults results) {
        Map<String, Function1Unit<ExecutionResults>> copy;
        synchronized (this) {
            copy = new LinkedHashMap<String, Function1Unit<ExecutionResults>>(actions);
        }
        for (Function1Unit<ExecutionResults> action : copy.values()) {
            action.apply(results);
        }
    }
}
