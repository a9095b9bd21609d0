/*
 * Runs when the plan is empty and no code follows, flushing whatever the walk result still holds.
 * apply adds one push-back node for any generators, then runs any leftover code through the engine
 * with an emptied queue. When both lists are empty, the plan is left unchanged.
 */
package com.qualara.ae.orchestrator.executionplan.patterns;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.compiler.trace.RuntimeInfo;
import com.qualara.ae.orchestrator.executionplan.ExecutionPlanEngine;
import com.qualara.ae.orchestrator.executionplan.OperationSequencePattern;
import com.qualara.ae.orchestrator.executionplan.PatternsAnalyzer;
import com.qualara.ae.orchestrator.executionplan.PlanNode;
import com.qualara.ae.orchestrator.executionplan.PushBackNode;
import com.qualara.ae.orchestrator.executionplan.RuntimePlan;
import com.qualara.ae.orchestrator.executionplan.pushback.PBGeneratorProc;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.utilities.functional.Tuple3;

import java.util.List;

public class NullAndThenNull implements OperationSequencePattern {

	protected PatternsAnalyzer analyzer;
	
	@Override
	public OperationSequencePattern match(PatternsAnalyzer analyzer, PlanNode last, Code current) {
		// Unlike the other patterns, match stores the analyzer on this instance and returns this,
		// so apply uses the analyzer from the latest match call.
		this.analyzer = analyzer;
		return (last == null && current == null) ? this : null;
	}

	@Override
	public void apply(RuntimePlan plan, ExecutionPlanEngine.WalkThroughResult prev) {
		Tuple3<List<PushBackGenerator>, List<RuntimeInfo>, List<Code>> pb = new PBGeneratorProc().generatePushBacks(null, prev);
		List<PushBackGenerator> generators = pb._1();
		List<Code> codes = pb._3();
		if (!generators.isEmpty()) {
			plan.addNode(new PushBackNode(generators, pb._2()));
		}
		if (!codes.isEmpty()) {
			analyzer.getEngine().run(new Code(codes), plan, prev.emptyQueue());
		}

	}


}
