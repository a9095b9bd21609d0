/*
 * Handles a push-back node followed by more push-back code. run first drains the queued push-back
 * code into the existing node, as the other push-back patterns do. The new code's generator is
 * then either chained onto the same node after validation against its last generator, or placed in
 * a fresh push-back node. The fresh node is used when leftover local code must be planned first;
 * that code is given a write step before it is planned.
 */
package com.qualara.ae.orchestrator.executionplan.patterns;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.compiler.trace.RuntimeInfo;
import com.qualara.ae.aslcodegen.PushBackCode;
import com.qualara.ae.orchestrator.executionplan.ExecutionPlanEngine;
import com.qualara.ae.orchestrator.executionplan.OperationSequencePattern;
import com.qualara.ae.orchestrator.executionplan.PatternsAnalyzer;
import com.qualara.ae.orchestrator.executionplan.PlanNode;
import com.qualara.ae.orchestrator.executionplan.PushBackNode;
import com.qualara.ae.orchestrator.executionplan.RuntimePlan;
import com.qualara.ae.orchestrator.executionplan.Utils;
import com.qualara.ae.orchestrator.executionplan.pushback.PBGeneratorProc;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.utilities.functional.Tuple3;

import java.util.List;

public class PBAndThenPB extends PBAware implements OperationSequencePattern {

	private PushBackNode last;
	private PushBackCode current;
	protected PatternsAnalyzer analyzer;

	@Override
	public OperationSequencePattern match(PatternsAnalyzer patternsAnalyzer, PlanNode last, Code current) {
		boolean matches = last instanceof PushBackNode && current instanceof PushBackCode;
		if (matches) {
			PBAndThenPB pattern = new PBAndThenPB();
			pattern.last = (PushBackNode) last;
			pattern.current = (PushBackCode) current;
			pattern.analyzer = patternsAnalyzer;
			return pattern;
		}
		return null;
	}

	@Override
	public void run(RuntimePlan plan, ExecutionPlanEngine.WalkThroughResult walkResult) {
		Tuple3<List<PushBackGenerator>, List<RuntimeInfo>, List<Code>> generated = new PBGeneratorProc()
				.generatePushBacks(last.getLast(), walkResult);

		List<PushBackGenerator> pushBacks = generated._1();
		List<Code> auxiliaryCode = generated._3();
		// list is the node's live generator list, so items appended here and below change the node
		// itself.
		List<PushBackGenerator> list = last.getPushbacks();
		if (!pushBacks.isEmpty()) {
			list.addAll(pushBacks);
			last.getFunctions().addAll(generated._2());
		}

		PushBackGenerator pushBack = current.getPushBack();

		// Local code breaks the chain, so the new generator cannot join the old node. It starts a
		// new node added after the local work.
		if (!auxiliaryCode.isEmpty()) {
			Code code = new Code(auxiliaryCode);
			// write data
			Utils.injectWriteComponent(code, analyzer.getPathFunc());
			analyzer.getEngine().run(code, plan, walkResult.emptyQueue());

			// marks by a new entry
			plan.addNode(new PushBackNode(pushBack));
		} else {
			// validate last two
			pushBack = validate(list.get(list.size() - 1), pushBack);
			list.add(pushBack);
		}
	}
	
	/**
	 * Delegates to the new generator's own validate against its predecessor and returns whatever
	 * generator that yields.
	 */
	private PushBackGenerator validate(PushBackGenerator previous, PushBackGenerator pushBack) {
		return pushBack.validate(previous);
	}
}
