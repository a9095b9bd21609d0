package com.qualara.analyticframework.directorapi.plans;

/**
<<<<<<< HEAD
 * A plan a director gives for one iteration; its kind chooses the shell that runs it.
=======
 * What a director asks the engine to run next; the kind of plan names the shell that runs it.
>>>>>>> main
 */
public interface ExecutionPlan {
}
