/*
 * Closes off the plan when the last node is an execution node and no code follows. apply first
 * appends the walk result's queued code to the last node's code. Each queued director ends the
 * running code with a write and becomes both a new node and the new target. It then checks
 * whichever node is last. If the walk result allows writes and that node's code has no output
 * locations yet, a write is injected, except for a local execution.
 */
package com.qualara.ae.orchestrator.executionplan.patterns;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.AEWithPushBackCode;
import com.qualara.ae.aslcodegen.DirectorCode;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.orchestrator.executionplan.ExecutionNode;
import com.qualara.ae.orchestrator.executionplan.ExecutionPlanEngine;
import com.qualara.ae.orchestrator.executionplan.OperationSequencePattern;
import com.qualara.ae.orchestrator.executionplan.PatternsAnalyzer;
import com.qualara.ae.orchestrator.executionplan.PlanNode;
import com.qualara.ae.orchestrator.executionplan.RuntimePlan;
import com.qualara.ae.orchestrator.executionplan.Utils;

import java.util.List;

public class ECAndThenNull implements OperationSequencePattern {

	private ExecutionNode last;
	private PatternsAnalyzer analyzer;

	@Override
	public OperationSequencePattern match(PatternsAnalyzer patternsAnalyzer, PlanNode last, Code current) {
		boolean res = last instanceof ExecutionNode && current == null;
		if (res) {
			ECAndThenNull me = new ECAndThenNull();
			me.last = (ExecutionNode)last;
			me.analyzer = patternsAnalyzer;
			return me;
		}
		return null;
	}

	@Override
	public void apply(RuntimePlan plan, ExecutionPlanEngine.WalkThroughResult prev) {
		List<AEWithPushBackCode> queued = prev.getQueuedCPCode();
		// Queued components go into the last node's code until the first queued director replaces
		// it as the target.
		Code pointer = last.getExecutionCode();
		for (AEWithPushBackCode aec : queued) {
			if (aec.isComponent()) {
				pointer.add(aec.getComponentCode());
			} else if (aec.isDirector()) {
				Utils.injectWriteComponent(pointer, analyzer.getPathFunc());
				DirectorCode dc = aec.getDirectorCode();
				pointer = dc;
				plan.addNode(new ExecutionNode(dc));
			}
		}

		// If a container (Execution Code) is produced as output, inject a write if not
		// already followed by a write.
		//
		PlanNode lastNode = plan.getLast();
		// plan.getLast is read instead of using last, because queued directors may have appended
		// newer nodes after it.
		if (lastNode instanceof ExecutionNode && prev.canInjectWrite()) {
		 ExecutionCode ec = ((ExecutionNode)lastNode).getExecutionCode();
			if (ec.getOutputLocations().isEmpty()) {
				// If the producing code is a local execution, injecting write becomes tricky.
				// Not injecting just results in fall back to inmem.
				if (!(ec instanceof LocalExecution)) {
					Utils.injectWriteComponent(ec, analyzer.getPathFunc());
				}
			}
		}
	}

}
