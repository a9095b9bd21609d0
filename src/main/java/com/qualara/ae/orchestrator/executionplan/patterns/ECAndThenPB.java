package com.qualara.ae.orchestrator.executionplan.patterns;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.compiler.trace.RuntimeInfo;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.aslcodegen.PushBackCode;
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
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.functional.Tuple3;
import com.qualara.utilities.path.Path;

import java.util.List;

/**
 * Extends PBAware and overrides run rather than apply.
 */
public class ECAndThenPB extends PBAware implements OperationSequencePattern {

	private ExecutionNode last;
	private PushBackCode current;
	private PatternsAnalyzer analyzer;

	@Override
	public OperationSequencePattern match(PatternsAnalyzer patternsAnalyzer, PlanNode last, Code current) {
		// The cast to Object lets this instanceof compile whatever the static relation between
		// Code and PushBackCode.
		boolean res = last instanceof ExecutionNode && (Object)current instanceof PushBackCode;
		if (res) {
			ECAndThenPB me = new ECAndThenPB();
			me.current = (PushBackCode)(Object)current;
			me.last = (ExecutionNode)last;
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
		Function1<Path, Path> pathFunc = analyzer.getPathFunc();
		Code code = new Code();
		PushBackNode pushed = null;

		// With generators, the previous execution is closed with a write and a push-back node
		// follows it, carrying current's push-back as well when no code must run locally after the
		// generators. Without them, the previous node is removed and its code is re-run at the head
		// of the combined code.
		if (!generators.isEmpty()) {
			Utils.injectWriteComponent(last.getExecutionCode(), pathFunc);
			pushed = new PushBackNode(generators, pb._2());
			if (codes.isEmpty()) {
				pushed.getPushbacks().add(current.getPushBack());
			}
			plan.addNode(pushed);
		} else {
			plan.removeLast();
			code.add(last.getExecutionCode());
		}
		code.addAll(codes);

		// The write goes into the trailing execution code if there is one; otherwise it goes onto
		// the combined code.
		Code inLast = code.getLast();
		if (inLast instanceof ExecutionCode) {
			Utils.injectWriteComponent(inLast, pathFunc);
		}
		else {
			Utils.injectWriteComponent(code, pathFunc);
		}

		// The queue is emptied so queued code is not applied twice. Unless it joined the generators'
		// node, current's push-back node is added after every node the nested run produces.
		analyzer.getEngine().run(code, plan, prev.emptyQueue());
		if (pushed == null || !codes.isEmpty()) {
			plan.addNode(new PushBackNode(current.getPushBack()));
		}

	}
}
