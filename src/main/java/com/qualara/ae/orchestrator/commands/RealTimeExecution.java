/*
 * Runs a real-time execution by pushing caller-supplied records into a child execution's real-time
 * input, or by handing them to the parent tracker when running out of process. run finds the
 * parent's first sub-execution through the AnalyticEngine service and, if its tracker exposes a
 * RealtimeState, feeds that input an iterator that replaces null fields with typed nulls and
 * converts each record. If the state has an output channel, run reports completion at once;
 * otherwise it blocks until the feed's callback signals. setExecutionInfo must be called before
 * run or cancel, since both read the user from it.
 */
package com.qualara.ae.orchestrator.commands;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.orchestrator.commands.def.EngineCommand;
import com.qualara.ae.orchestrator.commands.def.ExecutionAwareCommand;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ExecutionTrackerBase;
import com.qualara.ae.orchestrator.engine.definitions.RealtimeState;
import com.qualara.ae.orchestrator.engine.definitions.RealtimeStateAware;
import com.qualara.ae.orchestrator.engine.realtime.RealtimeRecordChannel;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.recordconverter.RecordConverter;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelLocInfo;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.DateVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.OpaqueVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.datarecord.TimeVal;
import com.qualara.datarecord.TimestampVal;
import com.qualara.utilities.functional.Function0Unit;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RealTimeExecution implements EngineCommand, ExecutionAwareCommand {

	protected final static Logger log = Logger.getLogger(RealTimeExecution.class);

	private String parentExecutionId;
	/**
	 * Read once and lazily, either through normalize or by the parent tracker.
	 */
	private Iterator<Record> inputRecords;
	
	/**
	 * Null until setExecutionInfo is called; run and cancel dereference it to get the user.
	 */
	private ExecutionInfo executionInfo;
	
	public RealTimeExecution(String parentExecutionId, Iterator<Record> inputRecords) {
		this.parentExecutionId = parentExecutionId;
		this.inputRecords = inputRecords;
	}
	
	@Override
	public void cancel() {
		// Does nothing when no child real-time state is found.
		RealtimeState realTimeState = getRealTimeState();
		if (realTimeState != null)
			realTimeState.getRealtimeInput().getRecordIterator().cancel();
	}
	
	/**
	 * Only the first sub-execution is checked; null results when there are none or its tracker is
	 * not RealtimeStateAware.
	 */
	private RealtimeState getRealTimeState() {
		AnalyticEngine ae = (AnalyticEngine)ServiceRegistrar.get().getService(AnalyticEngine.class);
		Iterable<String> subs = ae.getSubExecutionsOf(executionInfo.getUser(), parentExecutionId);
		if (subs != null && subs.iterator().hasNext()) {
			String localExecutionId = subs.iterator().next();
			ExecutionTracker childTracker = ae.getExecution(executionInfo.getUser(), localExecutionId);
			if (childTracker instanceof RealtimeStateAware) {
				RealtimeStateAware stateAware = (RealtimeStateAware)childTracker;
				return stateAware.getState();
			}
		}
		return null;
	}

	@Override
	public boolean isAsynchronous() {
		return false;  // All real-time executions are synchronous.
	}

	@Override
	public void run(final ExecutionTracker tracker) {
		// If there is no local state and the engine is not out of process, run throws
		// ANALYTIC_EXECUTION_DATA_INVALID.
		RealtimeState realTimeState = getRealTimeState();
		if (realTimeState != null) {
			RealtimeRecordChannel input = realTimeState.getRealtimeInput();
			
			DataModel inputDM = input.getDataModel();
			// Conversion is driven by the input channel's own data model.
			final RecordConverter converter = new RecordConverter(inputDM, null, new Properties());
			final Object lock = new Object();
			// A one-element array lets the final-captured flag be set from the anonymous callback.
			final boolean[] done = { false };
			input.feed(normalize(inputDM, converter), new Function0Unit() {
				public void apply() {
					// The callback sets the flag and wakes run; the log marks this as end of
					// input.
					signal(lock, done);
					if (log.isEnabledFor(Level.DEBUG))
						log.debug("End of input " + done[0]);
				}
			});
			
			RecordChannel output = realTimeState.getRealtimeOutput();
			// Without an output channel, run waits so it returns only after the callback has
			// fired.
			if (output != null)
				tracker.notifyCompleted(new ExecutionResults(new LocInfo[] { new RecordChannelLocInfo(output) }));
			else
				// Block until the input has been fully fed.
				await(lock, done);
			
		} else if (OrchestratorUtils.runOutOfProcess()) {
			// Out of process there is no local state, so the raw records go to the parent tracker,
			// whose returned channel becomes the result.
			AnalyticEngine ae = (AnalyticEngine)ServiceRegistrar.get().getService(AnalyticEngine.class);
			ExecutionTrackerBase parentTracker = (ExecutionTrackerBase)ae.getExecution(executionInfo.getUser(), parentExecutionId);
			// If the parent tracker is missing, run returns without reporting completion.
			if (parentTracker != null) {
				RecordChannel rtData = parentTracker.notifyRealTimeData(inputRecords);
				if (log.isEnabledFor(Level.DEBUG))
					log.debug("Got realtime response " + rtData);
				tracker.notifyCompleted(new ExecutionResults(new LocInfo[] { new RecordChannelLocInfo(rtData) }));
			}
			
		} else 
			throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID);
	}

	private void signal(Object lock, boolean[] done) {
		synchronized(lock) {
			// The flag is set under the lock before notify, so a waiter that checks after this
			// point still sees it.
			done[0] = true;
			lock.notify();
		}
	}
	
	private void await(Object lock, boolean[] done) {
		synchronized(lock) {
			try {
				// The loop covers both spurious wakeups and a signal that arrived before wait was
				// reached.
				while (!done[0])
					lock.wait();
			} catch (InterruptedException e1) {
				// On interrupt, await stops waiting, possibly before input finished, and restores
				// the interrupt flag.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Each next counts the record, fills its null fields by type and converts it.
	 */
	private Iterator<Record> normalize(final DataModel dm, final RecordConverter converter) {
		return new Iterator<Record>() {
			int count = 0;
			boolean done = false;
			
			public boolean hasNext() {
				boolean has = inputRecords.hasNext();
				// The done flag makes the record count log only once, on the first false hasNext.
				if (!has && !done) {
					done = true;
					if (log.isEnabledFor(Level.DEBUG))
						log.debug("Provided "+count+" records");
				}
				return has;
			}

			public Record next() {
				count++;
				Record rec = inputRecords.next();
				return converter.process(resolveNulls(dm, rec));
			}

			// No-op, so remove never affects the source iterator.
			public void remove() {
			}
		};
	}
	
	/**
	 * A view over rec that looks up a null field's storage in dm by position; for example, a null
	 * field at position 2 with DATE storage yields DateVal.makeNull(), and storage types not
	 * listed yield OpaqueVal.makeNull().
	 */
	private static Record resolveNulls(final DataModel dm, final Record rec) {
		return new Record() {
			public DataVal getField(int pos) {
				DataVal field = rec.getField(pos);
				if (field == null) {
					Storage storage = dm.getFields().getField(pos).getStorage();
					switch(storage) {
					case INT: return IntVal.makeNull();
					case REAL: return RealVal.makeNull();
					case STRING: return StringVal.makeNull();
					case DATE: return DateVal.makeNull();
					case TIME: return TimeVal.makeNull();
					case TIMESTAMP: return TimestampVal.makeNull();
					}
					return OpaqueVal.makeNull();
				}
				return field;
			}

			public int getNumFields() {
				return rec.getNumFields();
			}
		};
	}

	/**
	 * Fixed answers: none of these values come from the constructor arguments or from
	 * setExecutionInfo.
	 */
	@Override public boolean isRealtimeExecution() { return false; }
	@Override public boolean isHistoryEligible() { return false; }
	@Override public String getDescription() { return null; }
	@Override public Locale getLocale() { return null; }
	@Override public String getParentExecutionId() { return null; }
	@Override public Path getContextPath() { return null; }
	@Override public ExecutionInfo getExecutionInfo() { return null; }
	@Override public boolean coreDump() { return false; }
	@Override public String getProjectName() { return null; }

	@Override
	public void setExecutionInfo(ExecutionInfo executionInfo) {
		// Stored for getRealTimeState and the out-of-process lookup, which both need the user.
		this.executionInfo = executionInfo;
	}

	@Override
	public boolean preventCoreFailureLogging() {
		return false;
	}

	@Override
	public boolean isIncludeLineInfo()
	{
		return false;
	}
}
