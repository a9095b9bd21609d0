/*
 * Runs engine commands for users, tracks each running execution, and records its lifecycle in a
 * history store and notification service when those are registered. init sets up the environment,
 * sizes the shared thread pool and hands the optional daemon a scheduler on that pool. execute
 * goes through work, which builds the ExecutionInfo, registers a tracker in the per-user
 * executions map, writes a started record, sends a start event, and then runs runCommand either
 * inline or on the pool. runCommand, or a command's continuation, reports errors and drops the
 * tracker when the run ends, unless the execution is realtime. Status and listing queries prefer
 * live trackers and fall back to the history store. close cancels everything with SHUTDOWN,
 * empties the map and shuts the pool down.
 */
package com.qualara.ae.orchestrator.engine;

import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executiondaemon.server.Daemon;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionMonitor;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.notification.event.EventType;
import com.qualara.ae.orchestrator.OrchestratorModule;
import com.qualara.ae.orchestrator.commands.def.ContinuationEnginePassing;
import com.qualara.ae.orchestrator.commands.def.EngineCommand;
import com.qualara.ae.orchestrator.commands.def.ExecutionAwareCommand;
import com.qualara.ae.orchestrator.commands.def.ProgramHolder;
import com.qualara.ae.orchestrator.engine.definitions.AnalyticEngineConfig;
import com.qualara.ae.orchestrator.engine.definitions.AnalyticEngineEnvironment;
import com.qualara.ae.orchestrator.engine.impl.EngineEnvironmentImpl;
import com.qualara.ae.orchestrator.engine.impl.event.UserEvent;
import com.qualara.ae.orchestrator.engine.status.CompletedExecutionStatus;
import com.qualara.ae.orchestrator.history.History;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.ae.orchestrator.pool.AnalyticThreadPool;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.functional.Function0Unit;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class implements the logic of the execution flow.
 * 
 */
public class AnalyticEngine implements Closeable {

    /**
     * Most log calls are wrapped in a level check, so their message strings are built only when
     * that level is enabled.
     */
    private static final Logger log = Logger.getLogger(AnalyticEngine.class);
    
    /**
     * Set to true as the last step of init and to false as the first step of close; volatile so
     * that threads calling init see the latest value.
     */
    private volatile boolean ready;
    
    /**
     * Set by initEnvironment and set to null by close, so getConfig returns null before
     * initialization and after shutdown.
     */
    private AnalyticEngineConfig config;
    /**
     * Built from the same config as the config field and cleared together with it in close.
     */
    private AnalyticEngineEnvironment environment;
    /**
     * Maps a user to a map of execution id to tracker, and the code synchronizes on this map
     * object to guard it. cache creates a user's inner map on first use and uncache removes it
     * once it is empty, so an outer key stays only while that user has at least one tracker.
     */
    private final Map<User, Map<String, ExecutionTrackerBase>> executions = new HashMap<User, Map<String,ExecutionTrackerBase>>();
    
    /**
     * Initializes the environment for a configuration object.
     * 
     * @param config the configuration contributing to the environment.
     */
    public void initEnvironment(final AnalyticEngineConfig config){
        // Replaces both fields without touching the thread pool or the ready flag, so it can be
        // called alone to rebuild the environment.
        this.config = config;
        this.environment = new EngineEnvironmentImpl(config);
    }
    
    /**
     * Initialize engine instance.
     * 
     * @param config engine configuration set
     */
    public void init(final AnalyticEngineConfig config) {
        // A second init call returns here without applying the new config, even if that config
        // differs from the first one.
        if(ready){
            if(log.isEnabledFor(Level.INFO)){
                log.info("Engine already initialized. Skip initialization...");
            }
            return;
        }
        initEnvironment(config);
        // Pool size defaults to 30 when the key is absent; a value of zero or less skips pool
        // initialization altogether.
        final int threadPoolSize = Config.getInt("orchestrator.thread.pool", 30);
        if(threadPoolSize > 0){
            // The second argument comes from orchestrator.thread.pool.fixed, which defaults to
            // true.
            AnalyticThreadPool.get().init(threadPoolSize, Config.getBoolean("orchestrator.thread.pool.fixed", true));
        }
        // The module descriptor is used only for the version and build shown in the log line
        // below.
        final OrchestratorModule module = new OrchestratorModule();
        final ModuleDescriptor descriptor = module.getModuleDescriptor();
        if(log.isEnabledFor(Level.INFO)){
            log.info("Analytic-Engine ( " + descriptor.getVersion() + "-" + descriptor.getBuild() + " ) initialized successfully.");
        }
        // The daemon service is optional; when it is registered, the work it schedules runs on the
        // same pool as asynchronous commands.
        final Daemon daemon = (Daemon)ServiceRegistrar.get().getServiceOrNull(Daemon.class);
        if(daemon != null){
            daemon.setScheduler(new Daemon.Scheduler() {
                @Override
                public void schedule(final Function0Unit work) {
                    AnalyticThreadPool.get().submit(work);
                }
            });
        }else if(log.isEnabledFor(Level.INFO)){
            log.info("No execution daemon found");
        }
        // Because ready is set only after every step above, an exception thrown earlier leaves the
        // engine marked not ready, so a later init runs again.
        ready = true;
    }

    /* (non-Javadoc)
     * @see java.io.Closeable#close()
     */
    @Override
    public void close() {
        // Cleared before teardown so that an init call made after close initializes the engine
        // again instead of skipping.
        ready = false;
        // A SHUTDOWN cancel writes no canceled record to history, because cancelExecution writes
        // one only for CancelType.USER.
        cancelAllExecutions(CancelType.SHUTDOWN);
        // Cancellation does not remove trackers from the map, so the map is emptied here
        // explicitly.
        clear();
        this.config = null;
        this.environment = null;
        // The pool is shut down last, after the trackers have been asked to cancel.
        AnalyticThreadPool.get().shutDown();
    }

    /**
     * Returns the environment of the engine.
     * 
     * @return the environment of the engine.
     */
    public AnalyticEngineEnvironment getEnvironment() {
        return environment;
    }

    /**
     * Returns the configuration of this engine.
     * 
     * @return the configuration of this engine.
     */
    public AnalyticEngineConfig getConfig(){
        return this.config;
    }
	
    /**
     * Returns the execution tracker for the specified execution.
     * 
     * @param user
     *            the user who started the specified execution
     * @param executionId
     *            the specified execution id
     * @return the execution tracker for the specified execution
     */
	public ExecutionTracker getExecution(final User user, final String executionId) {
        // Returns null for a user with no tracked executions, or for an id that was never cached
        // or has already been removed.
        synchronized(executions){
            final Map<String, ExecutionTrackerBase> e = executions.get(user);
            if(e != null){
                return e.get(executionId);
            }
            return null;
        }
	}
	
	/**
	 * Returns an iterable of sub-executions of the specifed execution
	 * 
	 * @param user the user who started the specified execution
	 * @param executionId id of the parent execution
	 * @return an Iterable<String> of sub-executions of the specifed execution.
	 */
	public Iterable<String> getSubExecutionsOf(final User user, final String executionId){
	    // The cast holds because the map stores only ExecutionTrackerBase; the result is null once
	    // the execution is no longer tracked.
	    final ExecutionTrackerBase t = (ExecutionTrackerBase)getExecution(user, executionId);
	    if(t != null){
	        return t.getSubExecutions();
	    }
	    return null;
	}

	/**
	 * Returns a collection of execution ids for the specified user.
	 * 
	 * @param user the user whose executions are being retrieved.
	 * @return A collection of execution ids for the specified user.
	 */
	public Collection<String> getUserExecutions(final User user) {
	    synchronized(executions){
	        final Map<String, ExecutionTrackerBase> e = executions.get(user);
	        if(e != null){
	            // A read-only view backed by the live key set, not a copy; copyUserExecutions
	            // takes a copy when a stable list is needed.
	            return Collections.unmodifiableCollection(e.keySet());
	        }
	    }
        return null;
	}

	/**
	 * Copies the execution ids of the user under the lock; empty when none are tracked.
	 */
	private List<String> copyUserExecutions(final User user){
	    synchronized(executions){
	        // Java monitors are reentrant, so calling getUserExecutions, which locks the same map,
	        // is fine here; the copy is taken while the lock is still held and can be iterated
	        // afterwards without it.
	        final Collection<String> e = getUserExecutions(user);
	        return e != null ? new ArrayList<String>(e) : new ArrayList<String>(0);
	    }
	}
	
	/**
	 * Returns the root execution id for the specified user and execution.
	 * 
     * @param user
     *            the user who started the specified execution
     * @param executionId
     *            the specified execution
	 * @return the root execution id
	 */
	public String getRootExecution(final User user, final String executionId){
	    // Follows parent ids recursively up to a tracker with no parent. For example, with C whose
	    // parent is B and B whose parent is A, the call for C goes to B, then to A, and returns A.
	    // If any link in the chain is no longer tracked, the result is null rather than the last
	    // id found.
	    final ExecutionTrackerBase tracker = (ExecutionTrackerBase)getExecution(user, executionId);
        if(tracker != null){
            final String parent = tracker.getParentExecutionId();
            if(parent == null){
                return executionId;
            }
            return getRootExecution(user, parent);
        }
        return null;
	}

	/**
	 * Retrieve the list of users who have active executions.
	 * 
	 * @return the list of users who have active executions.
	 */
    public Collection<User> getRunningUsers() {
        // A read-only snapshot of users with at least one tracked execution.
        synchronized(executions){
            // The copy detaches the result from later changes to the map.
            return Collections.unmodifiableCollection(new ArrayList<User>(executions.keySet()));
        }
    }

    /**
     * Cancels the specified execution.
     * 
     * @param user the user who started the execution
     * @param execution the execution id
     * @param kindOfCancel kind of cancelation
     * @return true if the execution was found and canceled, otherwise false
     */
    public boolean cancelExecution(final User user, final String execution, final CancelType kindOfCancel){
        try {
            final ExecutionTrackerBase tracker = (ExecutionTrackerBase)getExecution(user, execution);
            if(tracker == null){
				return false;
			}
            // The tracker carries out the cancellation according to the kind given; the tracker
            // stays in the map afterwards.
            tracker.cancelExecutions(kindOfCancel);
            // Only user cancels write history. They also set the history-written flag, so
            // getExecutionStatus then answers from the history store.
            if(CancelType.USER.equals(kindOfCancel)){
                markCanceledInHistory(tracker);                
            }
            return true;
        } catch (Exception e) {
            if(!log.isEnabledFor(Level.ERROR)){
                return false;
            }
            log.error("ERROR ", e);
            return false;
        }
    }

    /**
     * Cancels all execution trackers for the specifed user.
     * 
     * @param user the user whose executions will be canceled.
     * @return a list of trackers that could not be cancelled.
     */
    public List<String> cancelAllExecutions(final User user) {
        final List<String> err = new ArrayList<String>();
        // The ids are copied under the lock; a user with no tracked executions yields an empty
        // error list.
        final Collection<String> e = copyUserExecutions(user);
        for (final String id : e) {
           // Every id is canceled with the USER kind, so each one that succeeds also gets a
           // canceled history record.
           final boolean canceled = cancelExecution(user, id, CancelType.USER);
           if(!canceled){
			err.add(id);
		}
        }
        return err;
    }

    /**
     * Cancels all execution trackers for all users.
     * 
     * @param kindOfCancel kind of cancelation
     * @return a list of trackers that could not be cancelled.
     */
    public List<String> cancelAllExecutions(final CancelType kindOfCancel) {
        final List<String> err = new ArrayList<String>();
        // Each user's ids are copied under the lock.
        for(final User user : getRunningUsers()){
            // Each user's ids are copied first so that cancelExecution runs without the map lock
            // held.
            final Collection<String> e = copyUserExecutions(user);
            for (final String id : e) {
               final boolean canceled = cancelExecution(user, id, kindOfCancel);
               if(!canceled){
				err.add(id);
			}
            }
        }
        return err;
    }

    /**
     * Get status of an execution
     * 
     * @param execution execution id
     * @param aUser the user in question
     * @return an ExecutionStatus object representing the status of the execution.
     * Object will be null if execution is not found
     */
    public ExecutionStatus getExecutionStatus(final String execution, final User aUser){
        // A null id or user short-circuits before any map or store lookup.
        if(execution == null || aUser == null){
			return null;
		}
        final ExecutionTrackerBase tracker = (ExecutionTrackerBase)getExecution(aUser, execution);
        // Once history has been written, for completion, failure or user cancel, the store is
        // treated as the source of truth even if the tracker is still cached.
        if(tracker == null || tracker.getHistoryWritten()){
            final HistoryStore hs = (HistoryStore) ServiceRegistrar.get().getServiceOrNull(HistoryStore.class);
            if(hs != null){
                final History res = hs.getHistory(aUser, execution);
                if(res != null){
                    return new CompletedExecutionStatus(res);
                }
            }
            // Null when the execution is neither tracked nor found in the history store, or when
            // no history store is registered.
            return null;
        }
        // Live status: progress is read from the tracker on each call, inProgress is fixed at
        // true, and getHistory builds a new record with no error and no results each time it is
        // called.
        return new ExecutionStatus() {            
            @Override
            public ExecutionProgress getProgress() {
                return tracker.getProgress();
            }
            
            @Override
            public boolean inProgress() {
                return true;
            }

            @Override
            public History getHistory() {
                final History h = buildHistory(tracker, false, null, null, null, null, null);
                return h;
            }
        };
    }
    
    /**
     * Remove a history item
     * 
     * @param user user who owns the history item
     * @param execution execution id
     * @return {@value true} if history item was removed otherwise {@value false}
     * Note: {@value false} could be execution has not yet hit 
     * history or not exists at all.
     */
    public boolean removeHistoryItem(final User user, final String execution){
        // Reports false both when no store is registered and when the store removed nothing.
        final HistoryStore hs = (HistoryStore) ServiceRegistrar.get().getServiceOrNull(HistoryStore.class);
        if(hs != null){
             return hs.removeHistoryItem(user, execution);
        }
        return false; //nothing was removed for sure
    }
    
    /**
     * Lets work leave the choice of thread to its caller; execute supplies a strategy that runs
     * the command inline or on the pool.
     */
    private static interface ExecStrategy {
        
        void execute(Function0Unit f);
        
    }
    
    /**
     * Registers and tracks an execution of the command, then runs it
     * through the given strategy.
     * 
     * @param userInfo
     *                the user executing this command
     * @param command
     *                the attached command
     * @param monitor
     *                a callback holder notified about the execution
     * @param strategy
     *                decides how the command is run
     */
    private void work(final User userInfo, final EngineCommand command, final ExecutionMonitor monitor, final ExecStrategy strategy) {

        // This check runs before any id, tracker or history is created, so if implies throws,
        // nothing about the execution is recorded.
        userInfo.implies(Permissions.of(PermissionsDef.EXECUTE));
        
        final String parentId = command.getParentExecutionId();
        // Reuses an id that the command already carries, otherwise generates one.
        final String executionId = makeExecutionId(command);
        final String execId = executionId;
        // When a parent is tracked, the new id is added to the parent's sub-executions here,
        // before the child's own tracker is cached.
        final ExecutionTrackerBase parentTracker = getParentTracker(userInfo, parentId, execId);
        
        // Double-brace initialization: an anonymous ExecutionInfo subclass whose instance
        // initializer fills the fields from the command.
        final ExecutionInfo ei = new ExecutionInfo() {{
            this.executionId = execId;
            this.user = userInfo;
            this.contextPath = command.getContextPath();
            this.description = command.getDescription();
            this.locale = command.getLocale();
            this.projectName = command.getProjectName();
        }};
        
        // Combines a monitor that writes the completed history record on success with the caller's
        // monitor; every later step gets this combined monitor, not the caller's alone.
        final ExecutionMonitor internalMonitor = CompositeExecutionMonitor.make(
                new ExecutionMonitorBase() {
                    @Override
                    public void onSuccess(final ExecutionResults results){
                        markCompletedInHistory(userInfo, execId, results);
                    }
                }, 
                monitor);
        
        // Runs before the tracker exists, so an ExecutionAwareCommand sees its info and a
        // continuation-passing command has its continuation before it starts.
        setPrerequisites(ei, command, parentTracker, internalMonitor);
        
        // The command itself is the tracker's cancel handle; program text is kept only for
        // ProgramHolder commands.
        final ExecutionTrackerBase tracker = new ExecutionTrackerBase(parentId, internalMonitor, new TrackerMeta(){{
            this.executionInfo = ei;
            this.cancelHandle = command;
            this.historyEligible = command.isHistoryEligible();
            if(command instanceof ProgramHolder){
                this.program = ((ProgramHolder)command).getProgram();
            }
        }});
        // Must come before markStartedInHistory, which finds the tracker by id; if the tracker
        // were not cached first, no started record would be written.
        cache(userInfo, tracker);
        tracker.notifyInit();
        
        markStartedInHistory(userInfo, command, execId);
        
        final NotificationProducer service = (NotificationProducer)ServiceRegistrar.get().getServiceOrNull(
                NotificationProducer.class);
        if(service != null){
            // The start event carries the command's coreDump output as its payload.
            service.notify(new UserEvent(EventType.START_EXECUTION, userInfo, execId, null, command.coreDump()));
        }
        
        // With the synchronous strategy, runCommand runs on this thread, so work returns only
        // after the command has run.
        strategy.execute(new Function0Unit() {
            @Override
            public void apply() {
                runCommand(command, internalMonitor, tracker, parentTracker);
            }
        });
    }

    private String makeExecutionId(final EngineCommand command) {
        // The command may carry no ExecutionInfo at all, or one whose id is null; both cases fall
        // through to a generated GUID.
        final ExecutionInfo exid = command.getExecutionInfo();
        String executionId = null;
        if(exid != null){
            executionId = exid.getExecutionId();
        }
        // A caller-supplied id that is already tracked for the same user is not rejected; cache
        // then overwrites the earlier tracker.
        if(executionId == null){
            executionId = StringUtils.generateGUID();
        }
        return executionId;
    }

    private ExecutionTrackerBase getParentTracker(final User userInfo, final String parentId, final String execId) {
        ExecutionTrackerBase parentTracker = null;
        // A top-level command has no parent id and so gets a null parent tracker.
        if(parentId != null){
            if(log.isEnabledFor(Level.DEBUG)){
                // A debug aid only; this particular map read happens outside the lock.
                log.debug("User " + userInfo + " executions " + executions.get(userInfo));
            }
            if(log.isDebugEnabled()){
                synchronized(executions){
                    if(log.isEnabledFor(Level.DEBUG)){
                        log.debug("All executions " + executions);
                    }
                }
            }
            if(log.isEnabledFor(Level.DEBUG)){
                log.debug("Execution " + execId + " has parent " + parentId);
            }
            parentTracker = (ExecutionTrackerBase)getExecution(userInfo, parentId);
            if(log.isEnabledFor(Level.DEBUG)){
                log.debug("Parent tracker " + parentTracker);
            }
            // If the parent is no longer tracked, the child runs unlinked. getRootExecution for
            // the child then returns null, so runCommand skips its root-canceled check.
            if(parentTracker != null){
                parentTracker.addSubExecution(execId);
            }
        }
        return parentTracker;
    }
    
    /**
     * Execute the command on the thread pool in an asynchronous or synchronous 
     * manner - depending on the {@link EngineCommand#isAsynchronous()} flag.
     */
    public void execute(final User userInfo, final EngineCommand command, final ExecutionMonitor monitor){
        work(userInfo, command, monitor, new ExecStrategy() {            
            @Override
            public void execute(final Function0Unit f) {
                // The command's own isAsynchronous flag decides between the pool and the caller's
                // thread.
                if(command.isAsynchronous()){
                    AnalyticThreadPool.get().submit(new Runnable() {
                        @Override
                        public void run() {
                            if(log.isEnabledFor(Level.DEBUG)){
                                log.debug("Running the command " + command + " in async mode");
                            }
                            // Whatever f throws here surfaces on the pool thread, not in the
                            // caller of execute.
                            f.apply();
                        }
                    });
                }else{
                    if(log.isEnabledFor(Level.DEBUG)){
                        log.debug("Running the command " + command + " in sync mode");
                    }
                    // In sync mode, the LocException that runCommand throws reaches the caller of
                    // execute directly.
                    f.apply();
                }
            }
        });
    }
    
    private void markStartedInHistory(final User user, final EngineCommand command, final String execId) {
        // Looks the tracker up by id, so it depends on cache having run first; a null tracker
        // skips the write.
        final ExecutionTrackerBase tracker = (ExecutionTrackerBase)getExecution(user, execId);
        final HistoryStore hs = (HistoryStore) ServiceRegistrar.get().getServiceOrNull(HistoryStore.class);
        if(hs != null && tracker != null && tracker.getMeta().isHistoryEligible()){
            if(log.isEnabledFor(Level.DEBUG)){
                log.debug("History: execution started " + execId);
            }
            // The started record has no error and no results; when the command carries a program,
            // its text is stored as a separate ".asl" history entry.
            final History his = buildHistory(tracker, false, null, null, null, null, null);
            hs.writeHistory(user, his);
            final String program = tracker.getMeta().getProgram();
            if(program != null){
                hs.writeHistoryEntry(user, execId, ".asl", IOUtils.stringToInputStream(program));
            }
        }
    }

    private void markErrorInHistory(final User user, final String execId, final LocException cause) {
        final ExecutionTrackerBase tracker = (ExecutionTrackerBase)getExecution(user, execId);
        final HistoryStore hs = (HistoryStore) ServiceRegistrar.get().getServiceOrNull(HistoryStore.class);
        // Skipped for canceled trackers so that an error raised while cancelling does not
        // overwrite the canceled record.
        if(hs != null && tracker.getMeta().isHistoryEligible() && !tracker.canceled()){
            if(log.isEnabledFor(Level.DEBUG)){
                log.debug("History: execution failed " + execId);
            }
            // The message is localized with the execution's own locale, while the raw message is
            // kept as the explain text and the code and subcode come from the LocMsg.
            final String msg = cause.getLocalizedMessage(tracker.getMeta().getExecutionInfo().getLocale());
            final History his = buildHistory(
                    tracker, 
                    false, 
                    msg, 
                    cause.getMessage(), 
                    cause.getLocMsg().getCode(), 
                    cause.getLocMsg().getSubCode(), 
                    null
            );
            hs.writeHistory(user, his);
            // After this flag is set, getExecutionStatus reads the stored failure instead of
            // building a live status.
            tracker.setHistoryWritten();
        }
    }
    
    /**
     * Called from the onSuccess of the internal monitor built in work.
     */
    private void markCompletedInHistory(final User user, final String execId, final ExecutionResults result){
        final ExecutionTrackerBase tracker = (ExecutionTrackerBase)getExecution(user, execId);
        final HistoryStore hs = (HistoryStore) ServiceRegistrar.get().getServiceOrNull(HistoryStore.class);
        // A canceled execution gets no completed record, so its canceled record is kept.
        if(hs != null && tracker != null && tracker.getMeta().isHistoryEligible() && !tracker.canceled()){
            if(log.isEnabledFor(Level.DEBUG)){
                log.debug("History: execution completed " + execId);
            }
            // Only this record carries the results; the other history records pass null for them.
            final History his = buildHistory(tracker, false, null, null, null, null, result);
            hs.writeHistory(user, his);
            tracker.setHistoryWritten();
        }
    }
    
    /**
     * Takes the user from the tracker's ExecutionInfo, because callers pass only the tracker.
     */
    private void markCanceledInHistory(final ExecutionTrackerBase tracker){
        final HistoryStore hs = (HistoryStore) ServiceRegistrar.get().getServiceOrNull(HistoryStore.class);
        if(hs != null && tracker != null && tracker.getMeta().isHistoryEligible()){
            if(log.isEnabledFor(Level.DEBUG)){
                log.debug("History: execution canceled " + tracker.getMeta().getExecutionInfo().getExecutionId());
            }
            // The second argument marks the record as canceled; no error or results are attached.
            final History his = buildHistory(tracker, true, null, null, null, null, null);
            hs.writeHistory(tracker.getMeta().getExecutionInfo().getUser(), his);
            tracker.setHistoryWritten();
        }
    }

    /**
     * Run a command.
     * 
     * @param command The command
     * @param monitor An {@link ExecutionMonitor} instance
     * @param tracker the tracker to track this command's execution
     */
    private void runCommand(final EngineCommand command, final ExecutionMonitor monitor,
            final ExecutionTrackerBase tracker, final ExecutionTrackerBase parentTracker) throws Error{
        
        final ExecutionInfo executionInfo = tracker.getMeta().getExecutionInfo();
        final String eid = executionInfo.getExecutionId();
        final User user = executionInfo.getUser();
        try{
            // A sub-execution whose root was canceled before it started returns early without
            // notifyStart or run; the finally block still cleans up and calls onRelease.
            final String root = getRootExecution(user, eid);
            if(root != null && !eid.equals(root)){
                final ExecutionTrackerBase rootTracker = (ExecutionTrackerBase)getExecution(user, root);
                if(rootTracker.canceled()){
                    if(log.isEnabledFor(Level.INFO)){
                        log.info("Give up running " + eid + " as parent execution " + root + " was canceled."); 
                    }
                    return;
                }
            }
            // notifyStart comes first, then the command runs with its tracker so it can report
            // progress and see cancellation.
            tracker.notifyStart();
            command.run(tracker);
            // A continuation-passing command sends END_EXECUTION from its continuation, when it
            // actually finishes, so the event is skipped here.
            if(!isContinuationPassingCommand(command)){
                final NotificationProducer service = (NotificationProducer)ServiceRegistrar.get().getServiceOrNull(
                        NotificationProducer.class);
                if(service != null){
                    service.notify(new UserEvent(EventType.END_EXECUTION, user, eid));
                }
            }
        }catch(final RuntimeException e){
            // Runtime exceptions and errors are both reported through toLocException and rethrown
            // as the LocException it returns; the finally block still runs.
            throw toLocException(command, monitor, executionInfo, e);
        }catch(final Error e){
            throw toLocException(command, monitor, executionInfo, e);
        }finally{
            // Continuation-passing commands are cleaned up by their continuation instead; realtime
            // executions stay in the map after runCommand returns.
            if(!isContinuationPassingCommand(command)  && !command.isRealtimeExecution()){
                uncache(user, eid);
                if(parentTracker != null){
                    parentTracker.removeSubExecution(eid);
                }
            }
            // onRelease runs on every exit path, including the early return for a canceled root
            // and the rethrow paths.
            monitor.onRelease();
        }
    }

    private LocException toLocException(final EngineCommand command, final ExecutionMonitor monitor, 
            final ExecutionInfo executionInfo,
            final Throwable e) {
        LocException aeexp = null;
        // Line information is added only when the failure is an EvaluationException and the
        // command asks for it; the anonymous LocException puts the line info in front of the
        // localized message.
        if(e instanceof EvaluationException && command.isIncludeLineInfo()){
            final String lineInfo = ((EvaluationException)e).getLineInfo();
            aeexp = new LocException(((EvaluationException)e).getLocMsg()){
                @Override
                public String getLocalizedMessage(final Locale l) {
                    return lineInfo + ((EvaluationException)e).getLocalizedMessage(l);
                }
            };
        }else{
            aeexp = wrapException(e);
        }
        // A command can turn off this error log; the error is still reported to history,
        // notifications and the monitor.
        if(!command.preventCoreFailureLogging()){
            if(log.isEnabledFor(Level.ERROR)){
                log.error("Execution " + executionInfo.getExecutionId() + " failed: ", aeexp);
            }
        }
        // A failure while reporting is logged at debug level and swallowed, so the original
        // exception is still returned and rethrown.
        try{
            notifyError(executionInfo, monitor, aeexp);
        }catch(final Exception ex){
            if(log.isEnabledFor(Level.DEBUG)){
                log.debug("Cannot mark error in history due to: " + ex.getLocalizedMessage());
            }
        }
        return aeexp;
    }

    private void notifyError(final ExecutionInfo ei, final ExecutionMonitor monitor, final LocException e) {
        final User user = ei.getUser();
        final String eid = ei.getExecutionId();
        final ExecutionTrackerBase tracker = (ExecutionTrackerBase)getExecution(user, eid);
        // A canceled or untracked execution gets no error history, no error event and no onError
        // callback.
        if(tracker != null && !tracker.canceled()){
            markErrorInHistory(user, eid, e);
            final NotificationProducer service = (NotificationProducer)ServiceRegistrar.get().getServiceOrNull(
                    NotificationProducer.class);
            if(service != null){
                service.notify(new UserEvent(EventType.EXECUTION_ERROR, user, eid, e.getLocalizedMessage(ei.getLocale())));
            }
            monitor.onError(e);
        }
    }

    /**
     * A LocException passes through unchanged; any other throwable is wrapped with
     * ANALYTIC_EXECUTION_FAILED_WITH_REASON and its localized message, and the original is kept as
     * the cause.
     */
    private LocException wrapException(final Throwable e) throws LocException {
        if(e instanceof LocException){
			return (LocException)e;
		}else{
			return new LocException(
					new LocMsg(
							ApplicationCode.ANALYTIC_EXECUTION_FAILED_WITH_REASON, 
							e.getLocalizedMessage()
					),
					e);
		}
    }

    private boolean isContinuationPassingCommand(final EngineCommand command) {
        return command instanceof ContinuationEnginePassing;
    }

    private void setPrerequisites(final ExecutionInfo info, final EngineCommand command,
            final ExecutionTrackerBase parentTracker, final ExecutionMonitor monitor) {
        // An ExecutionAwareCommand receives the same ExecutionInfo that its tracker will hold.
        if(command instanceof ExecutionAwareCommand){
			((ExecutionAwareCommand)command).setExecutionInfo(info);
		}
        if(isContinuationPassingCommand(command)){
            final User user = info.getUser();
            final String eid = info.getExecutionId();
            ((ContinuationEnginePassing)command).setContinuation(new Function1Unit<Throwable>() {
                @Override
                public void apply(final Throwable t) {
                // Success sends END_EXECUTION; a failure goes through notifyError, which also
                // skips canceled executions.
                try{
                    final NotificationProducer service = (NotificationProducer)ServiceRegistrar.get().getServiceOrNull(
                            NotificationProducer.class);
                    if(service != null && t == null){
                        service.notify(new UserEvent(EventType.END_EXECUTION, user, eid));
                    }
                    // Any throwable other than an Error goes through wrapException, so a
                    // LocException keeps its own code. An Error gets the generic failure code.
                    if (t != null && !(t instanceof Error)) {
                        final LocException aeexp = wrapException(t);
                        if (log.isEnabledFor(Level.ERROR)) {
                            log.error("Execution " + eid + " failed: ", aeexp);
                        }
                        notifyError(info, monitor, aeexp);
                    } else if (t instanceof Error) {
                        notifyError(info, monitor, new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, t));
                    }
                }finally{
                    // The same cleanup as the finally block in runCommand: realtime executions
                    // stay tracked, all others are removed and unlinked from their parent.
                    if(!command.isRealtimeExecution()){
                        uncache(user, eid);
                        if(parentTracker != null){
                            parentTracker.removeSubExecution(eid);
                        }
                    }
                }
                }
            });
        }
    }
    
    private void cache(final User user, final ExecutionTrackerBase tracker){
        synchronized(executions){
            // The key is the id from the tracker's ExecutionInfo, so the id handed out by work and
            // the cached key always match.
            final String eid = tracker.getMeta().getExecutionInfo().getExecutionId();
            if(log.isEnabledFor(Level.DEBUG)){
                log.debug("Track execution " + eid + " on parent " + tracker.getParentExecutionId());
            }
            Map<String, ExecutionTrackerBase> userExecs = executions.get(user);
            if(userExecs == null){
                userExecs = new HashMap<String, ExecutionTrackerBase>();
                executions.put(user, userExecs);
            }
            // Putting a duplicate id replaces the earlier tracker for that user.
            userExecs.put(eid, tracker);
            if(log.isEnabledFor(Level.DEBUG)){
                log.debug("User " + user + " executions " + executions.get(user));
            }
        }
    }
    
    private void uncache(final User user, final String exec){
        synchronized(executions){
            if(log.isEnabledFor(Level.DEBUG)){
                log.debug("Untrack execution " + exec);
            }
            final Map<String, ExecutionTrackerBase> userExecs = executions.get(user);
            if(userExecs != null){
                userExecs.remove(exec);
                // Removing the emptied inner map keeps getRunningUsers limited to users who still
                // have tracked executions.
                if(userExecs.isEmpty()){
                    executions.remove(user);
                    if(log.isEnabledFor(Level.DEBUG)){
                        log.debug("No active executions for user " + user);
                    }
                }
            }
        }
    }
    
    private void clear(){
        synchronized(executions){
            // Drops every tracker without cancelling any of them; close cancels them first.
            executions.clear();
        }
    }

    /**
     * Returns all executions for {@code User}, running or completed.
     * 
     * @param user the current user
     * @return all executions for the current {@code User}, running or completed.
     */
    public Iterable<String> getExecutions(final User user) {
        // Running ids are fixed when getExecutions is called, while history ids are read again
        // each time iterator() is called.
        final Collection<String> m = copyUserExecutions(user);
        return new Iterable<String>() {
            @Override
            public Iterator<String> iterator() {
                return new Iterator<String>() {
                    // The store is looked up once per iterator; without a store, only the running
                    // ids are returned.
                    private HistoryStore hs = (HistoryStore)ServiceRegistrar.get().getServiceOrNull(HistoryStore.class);
                    private Iterator<String> histExecutions = null;
                    private Iterator<String>  runningExecutions;
                    {
                       if(hs != null){
                          // History ids of executions already listed as running are skipped.
                          final List<String> hist = new ArrayList<String>();
                          for(final String id : hs.getHistoryExecutionIds(user)){
                              // The running ids are in an ArrayList, so each contains call is a
                              // linear scan.
                              if(!m.contains(id)){
                                  hist.add(id);
                              }
                          }
                          histExecutions = hist.iterator();
                       }
                       // Running ids are returned first, then history ids (when a history store
                       // exists).
                       runningExecutions = m.iterator();
                    }
                    public boolean hasNext() {
                        // History ids are checked only after all running ids have been returned.
                        return runningExecutions.hasNext()? true:(histExecutions != null && histExecutions.hasNext());
                    }

                    public String next() {
                        return runningExecutions.hasNext()? runningExecutions.next():histExecutions.next();
                    }

                    public void remove() {
                        // The iterator is read-only.
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }
    
    private History buildHistory(final ExecutionTrackerBase tracker, 
            final boolean canceled,
            final String errorMsg, 
            final String explain, 
            final String error, 
            final String subCode,
            final ExecutionResults results){
        // Start and end times are read from the tracker whenever they are asked for, so a record
        // built at start shows later times; every other field is fixed when the record is built.
        final TrackerMeta meta = tracker.getMeta();
        // An anonymous History over the tracker and the given arguments; no copy is made of the
        // results.
        return new History(){

            @Override
            public long getStartTime() {
                return tracker.getStartTime();
            }

            @Override
            public long getEndTime() {
                return tracker.getEndTime();
            }

            @Override
            public String getErrorMessage() {
                return errorMsg;
            }

            @Override
            public String getErrorId() {
                return error;
            }

            @Override
            public String getSubCode() {
                return subCode;
            }

            @Override
            public ExecutionResults getResults() {
                return results;
            }

            @Override
            public boolean isCanceled() {
                return canceled;
            }
            
            @Override
            public ExecutionInfo getExecutionInfo() {
                return meta.getExecutionInfo();
            }

            @Override
            public String explain() {
                return explain;
            }
        };
    }
}
