package com.qualara.ae.selector.impl;

import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.executionshelldef.ExecutionShellRegistrar;
import com.qualara.ae.orchestrator.engine.ExecutionShellSelector;

import java.util.List;

/**
 * Runs code in the shell it names; code that names none, or a shell that is not registered,
 * runs in the "local" shell (else the first registered one). The code is kept as it is.
 */
public class DefaultSelector implements ExecutionShellSelector {

    public static final String LOCAL = "local";

    @Override
    public Selection selectEnvironment(SelectorData data) {
        final ExecutionCode code = data.getExecution();
        ExecutionShellRegistrar registrar = data.getShellRegistrar();
        ExecutionShell shell = code.getShellName() == null ? null : registrar.byName(code.getShellName());
        if (shell == null) {
            shell = registrar.byName(LOCAL);
        }
        if (shell == null) {
            List<ExecutionShell> shells = registrar.getExecutionShells();
            shell = shells.isEmpty() ? null : shells.get(0);
        }
        final ExecutionShell chosen = shell;
        return new Selection() {
            @Override
            public ExecutionShell getShell() {
                return chosen;
            }

            @Override
            public ExecutionCode getCode() {
                return code;
            }
        };
    }
}
