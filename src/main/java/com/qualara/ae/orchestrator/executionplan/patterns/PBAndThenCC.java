/*
 * After a push-back node, a component is not attached to that node directly. match returns a new
 * instance carrying the component and the analyzer, or null when the last node is not a push-back
 * node or the code is not a component. apply re-enters the analyzer with a one-member local
 * execution and leaves it to that analysis to extend the plan.
 */
package com.qualara.ae.orchestrator.executionplan.patterns;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.orchestrator.executionplan.ExecutionPlanEngine;
import com.qualara.ae.orchestrator.executionplan.OperationSequencePattern;
import com.qualara.ae.orchestrator.executionplan.PatternsAnalyzer;
import com.qualara.ae.orchestrator.executionplan.PlanNode;
import com.qualara.ae.orchestrator.executionplan.PushBackNode;
import com.qualara.ae.orchestrator.executionplan.RuntimePlan;

// Push-back node followed by a component: wrap the component in a local execution and analyze it.
public class PBAndThenCC implements OperationSequencePattern {

	private ComponentCode current;
	protected PatternsAnalyzer analyzer;

	@Override
	public OperationSequencePattern match(PatternsAnalyzer patternsAnalyzer, PlanNode last, Code current) {
		boolean res = last instanceof PushBackNode && current instanceof ComponentCode;
		if (res) {
			PBAndThenCC me = new PBAndThenCC();
			me.current = (ComponentCode)current;
			me.analyzer = patternsAnalyzer;
			return me;
		}
		return null;
	}
	
	@Override
	public void apply(RuntimePlan plan, ExecutionPlanEngine.WalkThroughResult prev) {
		analyzer.analyze(plan, prev, new LocalExecution(new ComponentCode[] {current}));
	}

}
