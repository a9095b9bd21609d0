/*
 * Declares how a shell is picked for execution code: the caller bundles the code, the shell
 * registrar, the input locations and the execution's info as SelectorData. selectEnvironment
 * answers with a Selection that pairs the chosen shell with the code to run on it.
 */
package com.qualara.ae.orchestrator.engine;

import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.executionshelldef.ExecutionShellRegistrar;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;

import java.util.Collection;

/**
 * Chooses the shell (and the code) for a piece of execution code.
 */
public interface ExecutionShellSelector {

    Selection selectEnvironment(SelectorData data);

    interface SelectorData {

        ExecutionCode getExecution();

        ExecutionShellRegistrar getShellRegistrar();

        Collection<LocInfo> getInputLocations();

        ExecutionInfo getExecutionInfo();
    }

    interface Selection {

        ExecutionShell getShell();

        ExecutionCode getCode();
    }
}
