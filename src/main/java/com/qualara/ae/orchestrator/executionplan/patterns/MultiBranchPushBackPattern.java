/*
 * Handles a multi-branch push-back that is still unresolved, whatever the last plan node is. apply
 * resolves it against the walk result's name-to-push-back mapping and throws an
 * ExecutionPlanException when nothing resolves. For an ordinary walk it re-enters the analyzer
 * with the same multi-branch code. For a stream reference it instead records the resolved
 * generator under the stream's name and adds nothing to the plan.
 */
package com.qualara.ae.orchestrator.executionplan.patterns;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.MultiBranchPushBack;
import com.qualara.ae.aslcodegen.PushBackCode;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.orchestrator.executionplan.ExecutionPlanEngine;
import com.qualara.ae.orchestrator.executionplan.ExecutionPlanException;
import com.qualara.ae.orchestrator.executionplan.OperationSequencePattern;
import com.qualara.ae.orchestrator.executionplan.PatternsAnalyzer;
import com.qualara.ae.orchestrator.executionplan.PlanNode;
import com.qualara.ae.orchestrator.executionplan.RuntimePlan;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.utilities.collections.IterableUtils;

public class MultiBranchPushBackPattern implements OperationSequencePattern {

	private MultiBranchPushBack current;
	private PatternsAnalyzer analyzer;

	@Override
	public OperationSequencePattern match(PatternsAnalyzer patternsAnalyzer, PlanNode last, Code current) {
		boolean res = current instanceof MultiBranchPushBack && !((MultiBranchPushBack)current).resolved();
		if (res) {
			MultiBranchPushBackPattern me = new MultiBranchPushBackPattern();
			me.current = (MultiBranchPushBack)current;
			me.analyzer = patternsAnalyzer;
			return me;
		}
		return null;
	}

	@Override
	public void apply(RuntimePlan plan, ExecutionPlanEngine.WalkThroughResult prev) {
		PushBackCode code = this.current.resolve(prev.getNamePushBackMapping());
		if (code == null) {
			throw new ExecutionPlanException(ApplicationCode.EPE_CANNOT_PUSHBACK_MULTIBRANCH);
		}
		if (!prev.isStreamRef()) {
			this.analyzer.analyze(plan, prev, this.current);
		} else {
			// The stream name's entry is replaced by a one-element list holding only the resolved
			// push-back generator.
			prev.getNamePushBackMapping().put(prev.getStreamName(), IterableUtils.asList(new PushBackGenerator[] {code.getPushBack()}));
		}
	}
}
