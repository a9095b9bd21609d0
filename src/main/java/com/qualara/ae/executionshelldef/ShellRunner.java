package com.qualara.ae.executionshelldef;

/**
 * Runs one piece of execution code in a shell.
 */
public interface ShellRunner {

    void init(ShellContext context);

    void execute(ExecutionTracker tracker);

    void cancel();
}
