package com.qualara.ae.asl.compiler;

import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.path.Path;

/**
 * Transformers the execution hands the compiler for the paths a program reads and writes.
 */
public interface AslHooks {

    Function1<Path, Path> getAslInputPathsTransformer();

    Function1<Path, Path> getAslOutputPathsTransformer();
}
