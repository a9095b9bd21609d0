package com.qualara.ae.taskparallel;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.executionshelldef.ShellRunner;
import com.qualara.ae.executionshelldef.ShellSpecs;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The task-parallel shell ("TaskParallelJob", the shell a director's task-parallel plan runs on):
 * each run gets its own TPShellRunner.
 */
public class TPDirectorExecShell implements ExecutionShell {

    public ShellSpecs getSpecs() {
        return new ShellSpecs() {
            public String getName() {
                return "TaskParallelJob";
            }
        };
    }

    public ShellRunner getRunner() {
        return new TPShellRunner(ServiceRegistrar.get().getService(FileSystemProvider.class));
    }

    public FunctionDef[] getAslFunctions() {
        return null;
    }
}
