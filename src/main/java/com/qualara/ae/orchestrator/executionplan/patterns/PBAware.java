/*
 * A base for rules whose apply only calls run, so a subclass writes its work in run and callers
 * still reach it through the pattern interface's apply.
 */
package com.qualara.ae.orchestrator.executionplan.patterns;

import com.qualara.ae.orchestrator.executionplan.ExecutionPlanEngine;
import com.qualara.ae.orchestrator.executionplan.OperationSequencePattern;
import com.qualara.ae.orchestrator.executionplan.RuntimePlan;

/**
 * A rule whose work is run.
 */
public abstract class PBAware implements OperationSequencePattern {

    public abstract void run(RuntimePlan plan, ExecutionPlanEngine.WalkThroughResult prev);

    public void apply(RuntimePlan plan, ExecutionPlanEngine.WalkThroughResult prev) {
        run(plan, prev);
    }
}
