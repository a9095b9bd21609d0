/*
 * Gives the ASL compiler the input and output path transformers for one execution. Each
 * transformer first applies the owning execution's own hooks, if any, and then passes the result
 * to resolvePath.
 */
package com.qualara.ae.orchestrator.commands;

import com.qualara.ae.asl.compiler.AslHooks;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.path.Path;

class ExecutionAslHooks  implements AslHooks
{
    Function1<Path, Path> fout;
    Function1<Path, Path> fin;
    final StartAslExecution owner;

    ExecutionAslHooks(StartAslExecution execution)
    {
        this.owner=execution;
        this.fout = new OutputPathsFunction(this);
        this.fin = new InputPathsFunction(this);
    }

    @Override
    public Function1<Path, Path> getAslOutputPathsTransformer()
    {
        return fout;
    }

    @Override
    public Function1<Path, Path> getAslInputPathsTransformer()
    {
        return fin;
    }

    // Paths without a scheme are made relative to the owning project.
    final Path resolvePath(Path path)
    {
        // With no project name, or with a path that has a scheme, the path is returned as given.
        if (this.owner.getProjectName() != null && path.getScheme().isEmpty())
        {
            return path.prependPart(owner.getProjectName());
        }
        return path;
    }

}
