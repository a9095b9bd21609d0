/*
 * With an empty plan and a single component as the first code, match returns a new instance
 * holding the component and the analyzer, and otherwise null. apply hands the analyzer a
 * one-member local execution built from that component and adds no plan node itself, so the
 * instance that match is called on keeps no state.
 */
package com.qualara.ae.orchestrator.executionplan.patterns;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.orchestrator.executionplan.ExecutionPlanEngine;
import com.qualara.ae.orchestrator.executionplan.OperationSequencePattern;
import com.qualara.ae.orchestrator.executionplan.PatternsAnalyzer;
import com.qualara.ae.orchestrator.executionplan.PlanNode;
import com.qualara.ae.orchestrator.executionplan.RuntimePlan;

// No previous node followed by a component: wrap the component in a local execution and analyze it.
public class NullAndThenCC implements OperationSequencePattern {

	private ComponentCode current;
	private PatternsAnalyzer analyzer;

	@Override
	public OperationSequencePattern match(PatternsAnalyzer patternsAnalyzer, PlanNode last, Code current) {
		boolean res = last == null && current instanceof ComponentCode;
		if (res) {
			NullAndThenCC me = new NullAndThenCC();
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
