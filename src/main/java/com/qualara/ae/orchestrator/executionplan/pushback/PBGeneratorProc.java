/*
 * Turns the queue of push-back code gathered during a plan walk into a chain of push-back
 * generators, their runtime info, and a list of code that must run locally instead.
 * generatePushBacks walks the queue in order, validating each generator against the previous one,
 * until one fails. That item and every later one are revealed as local code, and a fallback read
 * component may replace the whole chain. Generators bound to a stream name go into the walk
 * result's shared name mapping rather than the returned list. generatePushBacksBeforeEC decides
 * first whether pushing back applies at all.
 */
package com.qualara.ae.orchestrator.executionplan.pushback;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.compiler.trace.RuntimeInfo;
import com.qualara.ae.aslcodegen.AEWithPushBackCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.aslcodegen.MultiBranchPushBack;
import com.qualara.ae.aslcodegen.PushBackCode;
import com.qualara.ae.orchestrator.executionplan.ExecutionPlanEngine;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.pushback.FallbackPushGenerator;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.pushback.exceptions.PartialAssimilatedGenerationException;
import com.qualara.pushback.exceptions.PushBackGenerationException;
import com.qualara.pushback.generators.Source;
import com.qualara.utilities.functional.Tuple3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PBGeneratorProc {
	protected static final Logger log = Logger.getLogger(PBGeneratorProc.class);

	public Tuple3<List<PushBackGenerator>, List<RuntimeInfo>, List<Code>> generatePushBacksBeforeEC(Code last,
			ExecutionPlanEngine.WalkThroughResult walkResult, ExecutionCode ec) {
		List<Code> localCode = new ArrayList<>();
		List<AEWithPushBackCode> queue = walkResult.getQueuedCPCode();
		// Push back outright when more than one item is queued before a local execution and there
		// is no prior code; otherwise scan the queue for a director.
		boolean doPushBack = queue.size() > 1 && ec instanceof LocalExecution && last == null;
		if (!doPushBack) {
			// Items before the first director are revealed into localCode. If a director is found,
			// localCode is not returned, because generatePushBacks then processes the whole queue.
			for (AEWithPushBackCode aec : queue) {
				if (aec.isDirector()) {
					doPushBack = true;
					break;
				}
				aec.revealAndPushTo(localCode);
			}
		}
		if (doPushBack) {
			// The chain starts with no initial generator.
			return generatePushBacks(null, walkResult);
		} else {
			return new Tuple3<>(new ArrayList<>(0), new ArrayList<>(), localCode);
		}
	}

	public Tuple3<List<PushBackGenerator>, List<RuntimeInfo>, List<Code>> generatePushBacks(PushBackGenerator initial,
			ExecutionPlanEngine.WalkThroughResult walkResult) {
		List<PushBackGenerator> pushBackOps = new ArrayList<>();
		List<RuntimeInfo> pushBackFuncs = new ArrayList<>();
		List<Code> localOps = new ArrayList<>();
		PushBackGenerator prev = initial;

		List<AEWithPushBackCode> queue = walkResult.getQueuedCPCode();

		// A single queued Source item is read locally, not pushed back, and both generator lists
		// come back empty.
		if (queue.size() == 1) {
			AEWithPushBackCode op = queue.get(0);
			PushBackGenerator generator = op.getPushBackCode().getPushBack();
			if (generator instanceof Source) {
				op.revealAndPushTo(localOps);
				return new Tuple3<>(pushBackOps, pushBackFuncs, localOps);
			}
		}

		Iterator<AEWithPushBackCode> iterator = queue.iterator();
		Map<String, List<PushBackGenerator>> spMap = walkResult.getNamePushBackMapping();
		AEWithPushBackCode current = null;
		boolean done = false;

		// current is reset to null after each item that succeeds. So after the loop it is non-null
		// only when processing stopped at an item, which must then run locally.
		while (iterator.hasNext() && !done) {
			current = iterator.next();
			PushBackCode pushBackCode = current.getPushBackCode();
			try {
				if (pushBackCode instanceof MultiBranchPushBack) {
					// Resolution reads the same name mapping that earlier iterations of this loop
					// fill, so it sees generators already stored for named streams.
					pushBackCode = ((MultiBranchPushBack) pushBackCode).resolve(walkResult.getNamePushBackMapping());
					if (pushBackCode == null) {
						throw new RuntimeException("Cannot push back");
					}
				}
				PushBackGenerator pushBackGen = pushBackCode.getPushBack();
				try {
					String sn = current.getStreamName();
					// The validated generator is what gets stored and becomes prev for the next
					// item. A generation exception here ends the chain at this item.
					PushBackGenerator gen = pushBackGen.validate(prev);
					// Named streams go into the shared mapping under their name, creating the list
					// on first use; only unnamed ones are returned together with their runtime
					// info.
					if (sn != null) {
						Collection<PushBackGenerator> collection = spMap.get(sn);
						if (collection != null) {
							collection.add(gen);
						} else {
							List<PushBackGenerator> entry = new ArrayList<>();
							entry.add(gen);
							spMap.put(sn, entry);
						}
					} else {
						pushBackOps.add(gen);
						pushBackFuncs.add(pushBackCode.getRuntimeInfo());
					}
					prev = gen;
				} catch (PartialAssimilatedGenerationException e) {
					done = true;
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("Cannot generate pushback for " + current.getName() + " for " + current.getShellName(),
								e);
					}
					// current becomes whatever partialDeassimilate returns for the operations
					// reported as successful, and that result is what gets revealed locally below.
					current = current.partialDeassimilate(e.getSuccessfulOperations());
				} catch (PushBackGenerationException e) {
					done = true;
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("Cannot generate pushback for " + current.getName() + " for " + current.getShellName(),
								e);
					}
				} finally {
					// On either generation failure, a fallback generator may supply a read
					// component. In that case everything pushed back so far is dropped, and the
					// local operations begin with that read.
					if (done) {
						if (log.isEnabledFor(Level.INFO)) {
							log.info("Interrupting pushback here, continue with local operations");
						}
						ComponentCode readComp = tryFallback(pushBackGen, walkResult.getExecutionInfo());
						if (readComp != null) {
							pushBackOps.clear();
							pushBackFuncs.clear();
							// add reading function in the beginning
							localOps.add(readComp);
						}
					}
				}
				if (!done) {
					current = null;
				}
			} catch (Exception e) {
				if (log.isEnabledFor(Level.WARN)) {
					log.warn("Cannot pushback multibranch. Assumming AE execution.");
				}
				done = true;
			}
		}

		// Reveal the stopping item first, then every remaining item in queue order.
		if (current != null) {
			current.revealAndPushTo(localOps);
			while (iterator.hasNext()) {
				current = iterator.next();
				current.revealAndPushTo(localOps);
			}
		}

		return new Tuple3<>(pushBackOps, pushBackFuncs, localOps);
	}

	/**
	 * Returns null when the generator has no fallback. Otherwise it builds the read component from
	 * the execution id and context path, each null when info is null. With input locations, the
	 * component is wrapped together with them and the input data model; without them, that model
	 * is set as the component's output data model.
	 */
	private static ComponentCode tryFallback(PushBackGenerator pushBackGen, ExecutionInfo info) {
		if (pushBackGen instanceof FallbackPushGenerator) {
			FallbackPushGenerator fallBack = (FallbackPushGenerator) pushBackGen;
			StreamComponent component = fallBack.generateReadComponent(info == null ? null : info.getExecutionId(),
					info == null ? null : info.getContextPath());
			if (fallBack.getInputLocations() != null) {
				return new InputDataComponent(component, fallBack.getInputLocations(), fallBack.getInputDataModel());
			} else {
				InputDataComponent cc = new InputDataComponent(component);
				cc.setOutputDataModel(fallBack.getInputDataModel());
				return cc;
			}
		} else {
			return null;
		}
	}
}
