package com.qualara.ae.executionshelldef;

import com.qualara.ae.asl.compiler.AslRuntime;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.analyticframework.api.ExecutionConfig;
import com.qualara.datamodel.DataModel;

import java.util.Locale;

/**
 * What a shell runner is given to run one piece of execution code.
 */
public interface ShellContext {

    AslRuntime getAslRuntime();

    ExecutionInfo getExecutionInfo();

    ExecutionCode getExecution();

    DataModel getInputDataModel();

    Locale getLocale();

    int getContextSeed();

    ExecutionConfig getAFExecutionConfig();

    StreamRunner getStreamRunner();

    StreamRunner getAsyncStreamRunner();
}
