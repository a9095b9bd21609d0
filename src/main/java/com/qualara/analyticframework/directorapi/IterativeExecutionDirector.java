package com.qualara.analyticframework.directorapi;

/**
 * A director whose plans run again and again (a new plan each time) until it is finished.
 */
public interface IterativeExecutionDirector extends ExecutionDirector {

    /** True once no further iteration is needed; asked after each iteration. */
    boolean finished();

    /** The expected number of iterations, for progress. */
    int getNumIterationsHint();
}
