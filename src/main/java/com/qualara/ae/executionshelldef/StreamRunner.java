/*
 * Starts a child execution, either from ASL source or from compiled code with an explicit context;
 * the given monitor receives its callbacks.
 */
package com.qualara.ae.executionshelldef;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.analyticframework.api.ExecutionContext;

/**
 * Lets a shell start child executions.
 */
public interface StreamRunner {

    void run(String asl, ExecutionMonitor monitor);

    void run(Code code, ExecutionMonitor monitor, ExecutionContext context);
}
