/*
 * Places a push-back at the start of an empty plan. run takes the generators and leftover code
 * from the walk result, and any generators become a push-back node. Leftover code is closed with a
 * write, run through the engine with an emptied queue, and followed by a separate node for
 * current's push-back. Without leftover code, the push-back is validated against the last
 * generator and joins that node, or it becomes a node of its own.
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

public class NullAndThenPB extends PBAware implements OperationSequencePattern {

	private PushBackCode current;
	protected PatternsAnalyzer analyzer;

	@Override
	public OperationSequencePattern match(PatternsAnalyzer patternsAnalyzer, PlanNode last, Code current) {
		boolean res = last == null && (Object)current instanceof PushBackCode;
		if (res) {
			NullAndThenPB me = new NullAndThenPB();
			me.current = (PushBackCode)(Object)current;
			me.analyzer = patternsAnalyzer;
			return me;
		}
		return null;
	}

	@Override
	public void run(RuntimePlan plan, ExecutionPlanEngine.WalkThroughResult prev) {
		Tuple3<List<PushBackGenerator>, List<RuntimeInfo>, List<Code>> pb = new PBGeneratorProc().generatePushBacks(null, prev);
		List<PushBackGenerator> generators = pb._1();
		List<Code> codes = pb._3();
		PushBackNode lastNode = null;
		if (!generators.isEmpty()) {
			lastNode = new PushBackNode(generators, pb._2());
			plan.addNode(lastNode);
		}

		PushBackGenerator pushBack = current.getPushBack();
		if (!codes.isEmpty()) {
			Code ec = new Code(codes);
			Utils.injectWriteComponent(ec, analyzer.getPathFunc());
			analyzer.getEngine().run(ec, plan, prev.emptyQueue());
			plan.addNode(new PushBackNode(pushBack));
		} else if (lastNode != null) {
			// Whatever validate returns for the node's last generator is added in place of
			// current's original push-back.
			pushBack = validate(lastNode.getLast(), pushBack);
			lastNode.getPushbacks().add(pushBack);
		} else {
			plan.addNode(new PushBackNode(pushBack));
		}

	}

	/**
	 * Delegates to the generator's own validate method, passing the preceding generator as its
	 * argument.
	 */
	private PushBackGenerator validate(PushBackGenerator prev, PushBackGenerator pb) {
		return pb.validate(prev);
	}

}
