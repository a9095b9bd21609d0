/*
 * Starts the plan when the first code is execution code. apply marks the code against the walk
 * result, then asks the push-back generator what must come before it. Generators become a
 * push-back node placed ahead of the execution node. Otherwise any leftover code is placed in
 * front of the execution code and run through the engine again. With neither, the execution code
 * becomes the only new node.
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

public class NullAndThenEC implements OperationSequencePattern {

	private ExecutionCode current;
	private PatternsAnalyzer analyzer;

	@Override
	public OperationSequencePattern match(PatternsAnalyzer patternsAnalyzer, PlanNode last, Code current) {
		boolean res = last == null && current instanceof ExecutionCode;
		if (res) {
			NullAndThenEC me = new NullAndThenEC();
			me.current = (ExecutionCode)current;
			me.analyzer = patternsAnalyzer;
			return me;
		}
		return null;
	}

	@Override
	public void apply(RuntimePlan plan, ExecutionPlanEngine.WalkThroughResult prev) {
		Utils.markExecutionCode(current, prev);
		PBGeneratorProc gen = new PBGeneratorProc();
		Tuple3<List<PushBackGenerator>, List<RuntimeInfo>, List<Code>> pb = gen.generatePushBacksBeforeEC(null, prev, current);
		List<PushBackGenerator> generators = pb._1();
		List<Code> codes = pb._3();
		ExecutionCode dc = current;
		ExecutionNode en = new ExecutionNode(dc);
		if (!generators.isEmpty()) {
			plan.addNode(new PushBackNode(generators, pb._2()));
			plan.addNode(en);
		} else if (!codes.isEmpty()) {
			Code newCode = new Code(codes);
			newCode.add(dc);
			// For example, leftover codes [P,Q] give the combined code [P,Q,current], which is run
			// with a walk result that prevents write injection and carries an empty queue.
			analyzer.getEngine().run(newCode, plan, prev.preventWriteInject().emptyQueue());
		} else {
			plan.addNode(en);
		}
	}
}
