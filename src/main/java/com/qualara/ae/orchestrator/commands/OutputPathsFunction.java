/*
 * Maps each ASL output path through the owning execution's output hook, if one is set, and then
 * resolves the result against the project name.
 */
package com.qualara.ae.orchestrator.commands;

import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.path.Path;

class OutputPathsFunction implements Function1<Path, Path>
{
    final ExecutionAslHooks hooks;

    OutputPathsFunction(ExecutionAslHooks hooks)
    {
        this.hooks = hooks;
    }

    @Override
    public Path apply(Path path)
    {
        Path mapped = path;
        if(this.hooks.owner.aslHooks != null)
        {
            // Only project and ds paths are split this way. Every other path, including one with
            // no scheme, goes to the hook whole.
            if(hooks.owner.isProjectOrDS(path))
            {
                // transform the path without its scheme part, then put the scheme part back
                String first = (String)path.getPart(0);
                mapped = (Path)this.hooks.owner.aslHooks.getAslOutputPathsTransformer().apply(mapped.dropFirst());
                // Whatever the hook returns, the original first part is put back in front, so the
                // hook cannot change it.
                mapped = mapped.prependPart(first);
            }
            else
            {
                mapped = (Path)hooks.owner.aslHooks.getAslOutputPathsTransformer().apply(mapped);
            }
        }
        return this.hooks.resolvePath(mapped);
    }
}
