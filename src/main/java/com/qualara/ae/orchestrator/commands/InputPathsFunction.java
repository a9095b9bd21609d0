/*
 * Maps each ASL input path by running the owning execution's input hook, when one was set, and
 * then resolving the result against the project.
 */
package com.qualara.ae.orchestrator.commands;

import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.path.Path;

class InputPathsFunction implements Function1<Path, Path>
{
    final ExecutionAslHooks hooks;

    InputPathsFunction(ExecutionAslHooks hooks)
    {
        this.hooks = hooks;
    }

    @Override
    public Path apply(Path path)
    {
        Path mapped = path;
        // With no caller hooks set, only the project resolution applies.
        if(this.hooks.owner.aslHooks != null)
        {
            mapped = (Path)this.hooks.owner.aslHooks.getAslInputPathsTransformer().apply(mapped);
        }
        return this.hooks.resolvePath(mapped);
    }
}
