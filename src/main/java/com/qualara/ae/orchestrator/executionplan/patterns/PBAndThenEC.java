/*
 * Handles a plan whose last node is a push-back node followed by execution code. match works as a
 * factory: it returns a fresh instance holding the node, the code and the analyzer, or null when
 * the types do not fit. apply turns the walk result's queued push-back code into generators
 * appended to that node. It then plans the execution code either behind the leftover local code,
 * which is rerun through the engine, or as an execution node of its own.
 */
package com.qualara.ae.orchestrator.executionplan.patterns;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.compiler.trace.RuntimeInfo;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.orchestrator.executionplan.ExecutionNode;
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

public class PBAndThenEC implements OperationSequencePattern {
	private PushBackNode last;
	private ExecutionCode current;
	protected PatternsAnalyzer analyzer;

	@Override
	public OperationSequencePattern match(PatternsAnalyzer patternsAnalyzer, PlanNode last, Code current) {
		// Both checks are type tests, so a null current never matches this pattern.
		boolean matches = last instanceof PushBackNode && current instanceof ExecutionCode;
		if (matches) {
			PBAndThenEC pattern = new PBAndThenEC();
			pattern.last = (PushBackNode) last;
			pattern.current = (ExecutionCode) current;
			pattern.analyzer = patternsAnalyzer;
			return pattern;
		}
		return null;
	}

	@Override
	public void apply(RuntimePlan plan, ExecutionPlanEngine.WalkThroughResult walkResult) {
		Utils.markExecutionCode(current, walkResult);
		Tuple3<List<PushBackGenerator>, List<RuntimeInfo>, List<Code>> generated = new PBGeneratorProc()
				.generatePushBacks(last.getLast(), walkResult);
		List<PushBackGenerator> pushBacks = generated._1();
		List<Code> auxiliaryCode = generated._3();
		// Runtime info is added only in the same branch as the generators, so the node's two lists
		// grow together.
		if (!pushBacks.isEmpty()) {
			last.getPushbacks().addAll(pushBacks);
			last.getFunctions().addAll(generated._2());
		}
		// Leftover local operations come first and current is appended after them. The combined
		// code is planned through the engine with an emptied queue, so queued push-back code is
		// not handed over again.
		if (!auxiliaryCode.isEmpty()) {
			Code code = new Code(auxiliaryCode);
			code.add(current);
			analyzer.getEngine().run(code, plan, walkResult.emptyQueue());
		} else {
			plan.addNode(new ExecutionNode(current));
		}
	}
}
