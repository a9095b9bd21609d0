package com.qualara.ae.orchestrator.shell.director;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.executionshelldef.ShellRunner;
import com.qualara.ae.executionshelldef.ShellSpecs;
import com.qualara.utilities.i18n.LocException;

/**
 * The shell that runs execution directors. Its runner (DirectorControllerShellRunner and the
 * director stack) is not in this build, so choosing it reports that no environment is set up.
 */
public class DirectorControllerShell implements ExecutionShell {

    private static final ShellSpecs SPECS = new ShellSpecs() {
        @Override
        public String getName() {
            return "DirectorControllerShell";
        }
    };

    @Override
    public ShellSpecs getSpecs() {
        return SPECS;
    }

    @Override
    public ShellRunner getRunner() {
        throw new LocException(ApplicationCode.ANALYTIC_NO_EXECUTION_ENVIRONMENT_SETUP);
    }

    @Override
    public FunctionDef[] getAslFunctions() {
        return null;
    }
}
