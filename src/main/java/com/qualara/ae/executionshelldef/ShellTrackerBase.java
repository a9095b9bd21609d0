package com.qualara.ae.executionshelldef;

/**
 * The tracker a shell gives the work it runs: it hands everything on to the shell's tracker; subclasses override what they change (e.g. scale the progress).
 */
public class ShellTrackerBase extends ExecutionTrackerWrap {

    public ShellTrackerBase(ExecutionTracker tracker) {
        super(tracker);
    }
}
