package com.qualara.ae.orchestrator.commands.def;

import com.qualara.utilities.functional.Function1Unit;

/**
 * A command that reports its own end (null on success) through a continuation, after run returns.
 */
public interface ContinuationEnginePassing {

    void setContinuation(Function1Unit<Throwable> continuation);
}
