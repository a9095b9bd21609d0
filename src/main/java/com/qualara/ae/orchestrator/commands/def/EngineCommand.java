package com.qualara.ae.orchestrator.commands.def;

import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.utilities.control.Cancelable;
import com.qualara.utilities.path.Path;

import java.util.Locale;

/**
 * A unit of work the engine runs and tracks.
 */
public interface EngineCommand extends Cancelable {

    void run(ExecutionTracker tracker);

    boolean isAsynchronous();

    boolean isRealtimeExecution();

    boolean isHistoryEligible();

    String getDescription();

    Locale getLocale();

    String getParentExecutionId();

    Path getContextPath();

    /** The execution information the command already carries (a chosen id), or null. */
    ExecutionInfo getExecutionInfo();

    boolean coreDump();

    String getProjectName();

    boolean preventCoreFailureLogging();

    boolean isIncludeLineInfo();
}
