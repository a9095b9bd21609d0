/*
 * Extends the plan when the last node is an execution node and more execution code follows. apply
 * first drains the walk result's queued code into the last node's code. Each queued director
 * closes the running code with a write and becomes the new node and target. A local execution is
 * then appended member by member, with components that cannot share the target split off. Any
 * other execution code either absorbs a trailing local execution when canPiggyback allows it, or
 * follows it after a write, and is then added as a node.
 */
package com.qualara.ae.orchestrator.executionplan.patterns;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.AEWithPushBackCode;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.DirectorCode;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.executionplan.ExecutionNode;
import com.qualara.ae.orchestrator.executionplan.ExecutionPlanEngine;
import com.qualara.ae.orchestrator.executionplan.OperationSequencePattern;
import com.qualara.ae.orchestrator.executionplan.PatternsAnalyzer;
import com.qualara.ae.orchestrator.executionplan.PlanNode;
import com.qualara.ae.orchestrator.executionplan.RuntimePlan;
import com.qualara.ae.orchestrator.executionplan.Utils;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.componenttype.ContainerProducer;
import com.qualara.analyticframework.componentapi.componenttype.NoPiggyback;
import com.qualara.analyticframework.componentapi.componenttype.RecordProducer;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.List;

// Execution node followed by execution code: merge or chain the two, injecting writes where needed.
public class ECAndThenEC implements OperationSequencePattern {

	/**
	 * Read from configuration once per instance, with a default of true; when it is false, input
	 * components with non-splittable data no longer block piggybacking.
	 */
	private boolean useWRInjectionForAtomic = Config.getBoolean("use.write.read.injection.atomic.parsers", true);
	private ExecutionNode last;
	private ExecutionCode current;
	private PatternsAnalyzer analyzer;

	@Override
	public OperationSequencePattern match(PatternsAnalyzer patternsAnalyzer, PlanNode last, Code current) {
		boolean res = last instanceof ExecutionNode && current instanceof ExecutionCode;
		if (res) {
			ECAndThenEC me = new ECAndThenEC();
			me.current = (ExecutionCode)current;
			me.last = (ExecutionNode)last;
			me.analyzer = patternsAnalyzer;
			return me;
		}
		return null;
	}

	@Override
	public void apply(RuntimePlan plan, ExecutionPlanEngine.WalkThroughResult prev) {
		Utils.markExecutionCode(current, prev);
		List<AEWithPushBackCode> queued = prev.getQueuedCPCode();
		// pointer starts as the last node's code and moves to each queued director, so later
		// components are added after that director rather than before it.
		ExecutionCode pointer = last.getExecutionCode();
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

		// The top-level code is a Local Execution
		if (current instanceof LocalExecution) {

			for (Code c : current.getMembers()) {
				ComponentCode cc = (ComponentCode)c;
				StreamComponent component = cc.getComponent();
				AnalyticComponent ac = AnalyticEngine.class.cast(
						ServiceRegistrar.get().getService(AnalyticEngine.class)).getEnvironment()
	   							.getComponentProvider().getComponent(component.getModuleId(),
	   							component.getComponentId());
	   			boolean noPiggyback = ac instanceof NoPiggyback;
				// The split happens only while pointer is not yet a local execution; if it already
				// is one, the component falls through to the append check below and joins it.
				if ( (ac instanceof ContainerProducer && !(ac instanceof RecordProducer)) || noPiggyback) {
					// Inject a write and start a new local execution with this component
					if (!(pointer instanceof LocalExecution)) {
						Utils.injectWriteComponent(pointer, analyzer.getPathFunc());
						pointer = new LocalExecution(new ComponentCode[] {cc});
						plan.addNode(new ExecutionNode(pointer));
						continue;
					}
				}
				// Once the target ends with a write, all of current becomes a separate node and
				// the remaining members are not appended to pointer.
				if (pointer.endsWithWrite()) {
					plan.addNode(new ExecutionNode(current));
					break;
				} else {
					pointer.add(c);
				}
			}
		} else {
			if (pointer instanceof LocalExecution) {
				if (canPiggyback((LocalExecution)pointer)) {
					// The plan's last node is removed, and the members of the trailing local
					// execution move to the front of current in their order; for example, [A,B]
					// before [X] gives [A,B,X] as one node.
					plan.removeLast();
					List<Code> members = pointer.getMembers();
					int size = members.size();
					for (int i = 0; i < size; ++i) {
						current.insert(members.get(i), i);
					}
				} else {
					Utils.injectWriteComponent(pointer, analyzer.getPathFunc());
				}
			} else {
				Utils.injectWriteComponent(pointer, analyzer.getPathFunc());
			}
			plan.addNode(new ExecutionNode(current));
		}
	}

	/**
	 * Returns false at the first member that is a non-splittable input, which applies only while
	 * the flag is on, or whose analytic component, looked up by module and entity id, is
	 * NoPiggyback; an empty local execution returns true.
	 */
	public boolean canPiggyback(LocalExecution local) {
		// If one of the analytic components does not support piggybacking, then we cannot piggyback.
		for (Code c : local.getMembers()) {
			ComponentCode cc = (ComponentCode)c;
			
			// Can't piggyback the reads of non-split-able atomic parsers
			if (useWRInjectionForAtomic && (cc instanceof InputDataComponent) && ((InputDataComponent)cc).hasNonSplitableData()) {
				return false;
			}
			
			AnalyticComponent ac = AnalyticEngine.class.cast(
					ServiceRegistrar.get().getService(AnalyticEngine.class)).getEnvironment()
					.getComponentProvider().getComponent(cc.getModuleId(), cc.getEntityId());
   			if (ac instanceof NoPiggyback) return false;
		}
		return true;
	}
}
