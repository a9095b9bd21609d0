package com.qualara.ae.orchestrator.executionplan;

import com.qualara.ae.asl.compiler.terms.codegen.Code;

/**
 * A rule for the last node of the plan followed by the next code.
 */
public interface OperationSequencePattern {

    /** A pattern bound to last and current when the rule applies, else null. current is null at the end. */
    OperationSequencePattern match(PatternsAnalyzer analyzer, PlanNode last, Code current);

    void apply(RuntimePlan plan, ExecutionPlanEngine.WalkThroughResult prev);
}
