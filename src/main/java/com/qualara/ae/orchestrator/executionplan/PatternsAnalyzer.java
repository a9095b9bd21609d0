/*
 * Builds a runtime plan one step at a time. Each call to analyze pairs the plan's last node with
 * the next code and offers the pair to the fixed rule table in order. The first rule whose match
 * returns a bound pattern applies that pattern to the plan and the walk result, and no later rule
 * is tried. The analyzer also carries the engine, the execution info, the tracker and the path
 * function, which the rules read through its getters.
 */
package com.qualara.ae.orchestrator.executionplan;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.orchestrator.executionplan.patterns.ECAndThenCC;
import com.qualara.ae.orchestrator.executionplan.patterns.ECAndThenEC;
import com.qualara.ae.orchestrator.executionplan.patterns.ECAndThenNull;
import com.qualara.ae.orchestrator.executionplan.patterns.ECAndThenPB;
import com.qualara.ae.orchestrator.executionplan.patterns.MultiBranchPushBackPattern;
import com.qualara.ae.orchestrator.executionplan.patterns.NullAndThenCC;
import com.qualara.ae.orchestrator.executionplan.patterns.NullAndThenEC;
import com.qualara.ae.orchestrator.executionplan.patterns.NullAndThenNull;
import com.qualara.ae.orchestrator.executionplan.patterns.NullAndThenPB;
import com.qualara.ae.orchestrator.executionplan.patterns.PBAndThenCC;
import com.qualara.ae.orchestrator.executionplan.patterns.PBAndThenEC;
import com.qualara.ae.orchestrator.executionplan.patterns.PBAndThenNull;
import com.qualara.ae.orchestrator.executionplan.patterns.PBAndThenPB;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.path.Path;

/**
 * Applies the first pattern that matches the last node of the plan and the next code.
 */
public class PatternsAnalyzer {

    /** The multi-branch rule first: it matches whatever the last node is. */
    private static final OperationSequencePattern[] PATTERNS = {
        new MultiBranchPushBackPattern(),
        new NullAndThenPB(), new NullAndThenEC(), new NullAndThenCC(), new NullAndThenNull(),
        new ECAndThenPB(), new ECAndThenEC(), new ECAndThenCC(), new ECAndThenNull(),
        new PBAndThenPB(), new PBAndThenEC(), new PBAndThenCC(), new PBAndThenNull()
    };

    private final ExecutionPlanEngine engine;
    private final ExecutionInfo executionInfo;
    private final ExecutionTracker tracker;
    /**
     * Handed to the rules through getPathFunc; the analyzer never calls it itself.
     */
    private final Function1<Path, Path> pathFunc;

    public PatternsAnalyzer(ExecutionPlanEngine engine, ExecutionInfo executionInfo, ExecutionTracker tracker,
            Function1<Path, Path> pathFunc) {
        this.engine = engine;
        this.executionInfo = executionInfo;
        this.tracker = tracker;
        this.pathFunc = pathFunc;
    }

    /** code is null at the end of a part. */
    public void analyze(RuntimePlan plan, ExecutionPlanEngine.WalkThroughResult prev, Code code) {
        // Read once before the loop, so every rule is matched against the same last node.
        PlanNode last = plan.getLast();
        // When no rule matches, the loop ends and the plan is left as it was.
        for (OperationSequencePattern pattern : PATTERNS) {
            OperationSequencePattern bound = pattern.match(this, last, code);
            // A null from match means the rule declines. The object that match returns, not the
            // table entry, is applied, because it is the one bound to this last node and code.
            if (bound != null) {
                bound.apply(plan, prev);
                // Stops at the first applied rule, so the order of PATTERNS decides which rule
                // wins when more than one would match.
                return;
            }
        }
    }

    public Function1<Path, Path> getPathFunc() {
        return pathFunc;
    }

    public ExecutionPlanEngine getEngine() {
        return engine;
    }

    public ExecutionInfo getExecutionInfo() {
        return executionInfo;
    }

    public ExecutionTracker getTracker() {
        return tracker;
    }
}
