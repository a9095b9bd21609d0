package com.qualara.ae.executionshelldef;

import java.util.List;

/**
 * The shells known to the engine, by name.
 */
public interface ExecutionShellRegistrar {

    void registerShell(ExecutionShell shell);

    void unRegisterShell(ExecutionShell shell);

    List<ExecutionShell> getExecutionShells();

    void unregisterAll();

    ExecutionShell byName(String name);
}
