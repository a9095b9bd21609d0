/*
 * Handles a push-back node that ends the code sequence, with no code after it. match returns a new
 * configured instance or null. apply drains the queued push-back code into the node's generators
 * and runtime info. If some queued operations must stay local, it runs them through the engine
 * with an emptied queue.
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

public class PBAndThenNull implements OperationSequencePattern {
	private PushBackNode last;
	protected PatternsAnalyzer analyzer;

	@Override
	public OperationSequencePattern match(PatternsAnalyzer patternsAnalyzer, PlanNode last, Code current) {
		// current must be null here, so any following code makes this match fail.
		boolean matches = last instanceof PushBackNode && current == null;
		if (matches) {
			PBAndThenNull pattern = new PBAndThenNull();
			pattern.last = (PushBackNode) last;
			pattern.analyzer = patternsAnalyzer;
			return pattern;
		}
		return null;
	}

	@Override
	public void apply(RuntimePlan plan, ExecutionPlanEngine.WalkThroughResult walkResult) {
		Tuple3<List<PushBackGenerator>, List<RuntimeInfo>, List<Code>> generated = new PBGeneratorProc()
				.generatePushBacks(last.getLast(), walkResult);
		List<PushBackGenerator> pushBacks = generated._1();
		List<Code> auxiliaryCode = generated._3();
		if (!pushBacks.isEmpty()) {
			last.getPushbacks().addAll(pushBacks);
			last.getFunctions().addAll(generated._2());
		}
		// With no leftover local code, nothing new is added to the plan; the existing push-back
		// node carries all the queued work.
		if (!auxiliaryCode.isEmpty()) {
			Code code = new Code(auxiliaryCode);
			analyzer.getEngine().run(code, plan, walkResult.emptyQueue());
		}
	}
}
