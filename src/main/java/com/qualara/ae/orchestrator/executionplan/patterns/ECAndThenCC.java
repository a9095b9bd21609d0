/*
 * match acts as a factory: when the last plan node is an execution node and the next code is a
 * component, it returns a new instance carrying that component and the analyzer, and otherwise
 * null, so the instance it is called on stays unchanged. apply adds no plan node itself. It
 * rewraps the component as a one-member local execution and hands it back to the analyzer with the
 * same plan and walk result.
 */
package com.qualara.ae.orchestrator.executionplan.patterns;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.orchestrator.executionplan.ExecutionNode;
import com.qualara.ae.orchestrator.executionplan.ExecutionPlanEngine;
import com.qualara.ae.orchestrator.executionplan.OperationSequencePattern;
import com.qualara.ae.orchestrator.executionplan.PatternsAnalyzer;
import com.qualara.ae.orchestrator.executionplan.PlanNode;
import com.qualara.ae.orchestrator.executionplan.RuntimePlan;

// Execution node followed by a component: wrap the component in a local execution and analyze it.
public class ECAndThenCC implements OperationSequencePattern {

	private ComponentCode current;
	private PatternsAnalyzer analyzer;

	@Override
	public OperationSequencePattern match(PatternsAnalyzer patternsAnalyzer, PlanNode last, Code current) {
		boolean res = last instanceof ExecutionNode && current instanceof ComponentCode;
		if (res) {
			ECAndThenCC me = new ECAndThenCC();
			me.current = (ComponentCode)current;
			me.analyzer = patternsAnalyzer;
			return me;
		}
		return null;
	}

	@Override
	public void apply(RuntimePlan plan, ExecutionPlanEngine.WalkThroughResult prev) {
		this.analyzer.analyze(plan, prev, new LocalExecution(new ComponentCode[] {current}));
	}
}
