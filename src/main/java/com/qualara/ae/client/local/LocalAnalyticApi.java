/*
 * Implements the analytic client API in the same process by looking up the AnalyticEngine,
 * HistoryStore, file system and path resolver services from ServiceRegistrar on each call, always
 * acting as the User and Locale given at construction. Submissions go to the engine through an
 * ExecutionContext whose monitor is wrapped in a quota-aware proxy. Status queries turn the
 * engine's ExecutionStatus and its History into API status objects.
 * orchestratorResultsToApiResults and makeLocation then turn result locations into strings a
 * client can use. A static map of listeners keyed by execution id is shared by every instance and
 * filled by monitorExecution for executions still in progress.
 */
package com.qualara.ae.client.local;

import com.qualara.ae.client.AnalyticApi;
import com.qualara.ae.client.Page;
import com.qualara.ae.client.PagedResult;
import com.qualara.ae.client.ShutdownAwareApi;
import com.qualara.ae.client.exception.AnalyticApiException;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.exception.SecurityApiException;
import com.qualara.ae.client.local.quota.consumer.QuotaAwareMonitorProxy;
import com.qualara.ae.client.meta.Component;
import com.qualara.ae.client.meta.ConsumerInfo;
import com.qualara.ae.client.meta.ExecutionInfo;
import com.qualara.ae.client.meta.ExecutionListener;
import com.qualara.ae.client.meta.ExecutionResult;
import com.qualara.ae.client.meta.ExecutionResults;
import com.qualara.ae.client.meta.ExecutionStatus;
import com.qualara.ae.client.meta.ExtendedExecutionStatus;
import com.qualara.ae.client.meta.Principal;
import com.qualara.ae.client.meta.PrincipalKind;
import com.qualara.ae.client.meta.Progress;
import com.qualara.ae.client.meta.StatusCode;
import com.qualara.ae.client.meta.records.RecordChannelExecutionResult;
import com.qualara.ae.client.meta.records.RecordChannelSpec;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionMonitor;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.localclient.LocalHelper;
import com.qualara.ae.orchestrator.commands.RealTimeExecution;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.CancelType;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.orchestrator.history.History;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.ae.pathservice.resolvers.ProjectFileResolver;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.QuotaType;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.provider.RecordChannelProvider;
import com.qualara.ae.storagemetricsdef.StorageMetricsProvider;
import com.qualara.analyticframework.api.ArtifactDescriptor;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.directorapi.DirectorDescriptor;
import com.qualara.datarecord.Record;
import com.qualara.utilities.config.ConfigScope;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.thread.ThreadScope;

import java.io.Closeable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LocalAnalyticApi 
implements AnalyticApi, ShutdownAwareApi
{
    private static Logger log = Logger.getLogger(LocalAnalyticApi.class);

	// ExecutionId to listeners Map
	private static ConcurrentHashMap<String, List<ExecutionListener>> listeners = new ConcurrentHashMap<String, List<ExecutionListener>>();

	/**
	 * Returns the live shared map, not a copy, so callers see and can change the same listener
	 * lists that monitorExecution fills.
	 */
	public static ConcurrentHashMap<String, List<ExecutionListener>> getListeners(){
		return listeners;
	}

	/**
	 * Every engine, history and resolver call in this class is made as this user, so it decides
	 * which executions and files are visible.
	 */
	protected User user;
	protected User getUser(){
		return user;
	}
	
	private Locale locale;
	protected Locale getLocale(){
		return locale;
	}

	/**
	 * Neither argument is checked here; a null user fails later, at the first call that reads it,
	 * such as getConsumer in submitExecution.
	 */
	public LocalAnalyticApi(User user, Locale locale)
	{
		this.user = user;
		this.locale = locale;
	}
	
	/**
	 * Tells the listener about an execution that already exists: it always gets onInit first, then
	 * either stays registered for later events or is told the final outcome at once. An id the
	 * engine does not know raises ANALYTIC_EXECUTION_UNKNOWN.
	 */
	public void monitorExecution
		(String executionId, ExecutionListener listener)
		throws ApiException
	{
		com.qualara.ae.orchestrator.engine.ExecutionStatus status = ServiceRegistrar.get().getService(AnalyticEngine.class).getExecutionStatus(executionId, user);
		if(status != null)
		{
			listener.onInit(executionId);
			// A running execution only registers the listener; nothing else is called on it here.
			if(status.inProgress())
			{
				List<ExecutionListener> list = listeners.get(executionId);
				// Check, create, then putIfAbsent: if two threads register for the same id at
				// once, the loser takes the winner's list so neither listener is lost.
				if(list==null){
					list = new CopyOnWriteArrayList<ExecutionListener>();
					List<ExecutionListener> existing = listeners.putIfAbsent(executionId, list);
					if(existing != null) list = existing;
				}
				list.add(listener);
	            if(log.isEnabledFor(Level.DEBUG)){
	                log.debug("adding listener of type " + listener + ",  to listener list whose size is now = " + list.size());
	            }
			}
			else // done executing, return the results
			{
				// A finished execution must still have a History to report its outcome; without
				// one the call fails with ANALYTIC_HISTORY_NOT_FOUND, after onInit was already
				// called.
				History history = status.getHistory();
				if(history == null){
				    throw new AnalyticApiException(ApplicationCode.ANALYTIC_HISTORY_NOT_FOUND, "Cannot locate executionId: " + executionId);
				}
				// The checks run in a fixed order: an error id wins over cancellation, and
				// onSuccess is reached only when there is neither.
				String errorId = history.getErrorId();
				if(errorId != null)
				    listener.onError(errorId, history.getErrorMessage(), history.explain());
				else if(history.isCanceled())
					listener.onCancel();
				else {
				    // Result locations are made relative to the execution's context path and the
				    // current user, as in extractStatus.
				    List<ExecutionResult> resultsList = orchestratorResultsToApiResults(history.getResults(), history.getExecutionInfo().getContextPath(), user);
				    ExecutionResults curResults = new ExecutionResults(resultsList);
				    listener.onSuccess(curResults);
				}
			}
			
		}
		else{
	        throw new AnalyticApiException(ApplicationCode.ANALYTIC_EXECUTION_UNKNOWN, "Cannot locate executionId: " + executionId);
		}
	}
	
    /**
     * Returns a lazy view over the deployed artifacts: the engine is asked for the artifact list
     * each time iterator() is called, not when getComponents runs.
     */
    public Iterable<Component> getComponents() throws ApiException
    {
        return new Iterable<Component>()
        {
            public Iterator<Component> iterator()
            {
                return new Iterator<Component>()
                {
                    Iterator<ArtifactDescriptor> art = ServiceRegistrar.get().getService(AnalyticEngine.class).
                        getEnvironment().getDeployedAFArtifacts().iterator();
                    
                    public boolean hasNext() { return art.hasNext(); }
                    
                    // Component and director descriptors are adapted; any other descriptor type
                    // yields a null element, so callers iterating this must allow nulls.
                    public Component next() 
                    {
                        ArtifactDescriptor next = art.next();
                        if(next instanceof ComponentDescriptor)
                        	return make((ComponentDescriptor)next);
                        else if(next instanceof DirectorDescriptor)
                        	return make((DirectorDescriptor)next);
                        else
                        	return null;
                    }
                    
                    // The view is read only.
                    public void remove() { throw new UnsupportedOperationException(); }
                };
            }
        };
    }
    
    private Component make(final ComponentDescriptor desc)
    {
        return new Component()
        {
            public String getModuleId() { return desc.getModuleId(); }
            public String getComponentId() { return desc.getComponentId(); }
            public String getVendor() { return desc.getVendor(); }
            public String getVersion() { return desc.getVersion(); }
        };
    }  
    /**
     * Directors are exposed as components, with the director id in place of the component id.
     */
    private Component make(final DirectorDescriptor desc)
    {
        return new Component()
        {
            public String getModuleId() { return desc.getModuleId(); }
            public String getComponentId() { return desc.getDirectorId(); }
            public String getVendor() { return desc.getVendor(); }
            public String getVersion() { return desc.getVersion(); }
        };
    }

	/**
	 * Runs a RealTimeExecution that pulls records from the given iterator and returns the spec of
	 * the record channel it produces, or null when none was produced.
	 */
	public RecordChannelSpec feedRealTimeData(String executionId, Iterator<Record> iterator) throws ApiException
	{	    
	    RealTimeExecution rt = new RealTimeExecution(executionId, iterator);
	    AnalyticEngine ae = ServiceRegistrar.get().getService(AnalyticEngine.class);
	    if(log.isEnabledFor(Level.DEBUG)){
	        log.debug("feedRealtime on execution "+ executionId);
	    }
	    
	    // A one-element array lets the anonymous monitor hand the channel back to this method. It
	    // is read right after execute returns, so it holds a value only if onSuccess ran before
	    // that.
	    final RecordChannel[] it = new RecordChannel[1];
	    ae.execute(user, rt, 
	    new ExecutionMonitorBase()
        {
	        @Override
	        public void onSuccess(com.qualara.ae.executionshelldef.ExecutionResults results)
	        {
	            // When several results provide a record channel, the last one in iteration order
	            // wins.
	            for (LocInfo r : results)
	                if(r instanceof RecordChannelProvider){
	                    RecordChannelProvider rcp = (RecordChannelProvider)r;
	                    it[0] = rcp.getRecordChannel();
	                }
            }
        }
	    );
 	    // If no result provided a channel the method returns null.
 	    return it[0] != null ? LocalHelper.toRecordChannelSpec(it[0]) : null;
	}

	
	/**
	 * Starts an execution for the current user after a disk quota check. It returns the context's
	 * status object right away for asynchronous runs, or with its elapsed time set for synchronous
	 * ones.
	 */
	public ExecutionStatus submitExecution(ExecutionInfo execution, ExecutionListener executionListener)
		throws ApiException 
	{

		/* Don't allow asl exec if quota is exceeded. */
		StorageMetricsProvider metrics = (StorageMetricsProvider) ServiceRegistrar.get().getServiceOrNull(StorageMetricsProvider.class);
		// The quota check is skipped when no StorageMetricsProvider is registered; when present,
		// both disk quota types are verified for the user's consumer before the engine sees the
		// execution.
		if(metrics != null)
		    metrics.verifyQuotas(user.getConsumer().getName(), 0, QuotaType.DISK_SPACE_WARNING_JOBS, QuotaType.DISK_SPACE);

		final ExecutionContext execContext = new ExecutionContext(this, execution, executionListener);
		// The engine reports to the context's monitor only through this proxy, which is built with
		// the same user.
		ExecutionMonitor quotaAwareMonitor = new QuotaAwareMonitorProxy(execContext.getMonitor(), user);

		// The engine call runs inside the context's configuration scope, so config lookups made on
		// this thread during execute see that scope.
		ConfigScope.REF.doWith(execContext.getCtx(), new ThreadScope.Scope<Void>()
        {
			public Void apply()
			{  
				ServiceRegistrar.get().getService(AnalyticEngine.class).execute(user, execContext.getExec(), quotaAwareMonitor);
				return null;
			}
		});

		/** process asynchronous exec */
		if(execution.isAsynchronous()){
			return execContext.getReturnStatus();
		}
		
		/** Process Synchronous exec */
		execContext.getReturnStatus().setElapsedTime(System.currentTimeMillis() - execContext.getStartTime());

		return execContext.getReturnStatus();
	}

	/**
	 * Unlike monitorExecution, this has no side effects: it only wraps the engine status, or
	 * throws ANALYTIC_EXECUTION_UNKNOWN when the id is not found.
	 */
	public ExecutionStatus getExecutionStatus(String executionId) throws ApiException
	{
		ExecutionStatus exStatus = null;
		com.qualara.ae.orchestrator.engine.ExecutionStatus executionStatus = 
		    ServiceRegistrar.get().getService(AnalyticEngine.class).getExecutionStatus(executionId, user);
		if(executionStatus != null){
			exStatus = extractStatus(executionStatus);
		}else {
		    throw new AnalyticApiException(ApplicationCode.ANALYTIC_EXECUTION_UNKNOWN, "Cannot locate executionId: " + executionId);
		}
		return exStatus;
	}

	
	public Collection<ExecutionStatus> getExecutionStatuses() throws ApiException
	{
		// One page starting at 0 with Integer.MAX_VALUE items, so every located status is
		// returned.
		return getExecutionStatuses(new Page(0, Integer.MAX_VALUE)).getItems();
	}

	
	/**
	 * Walks the user's executions in the engine's order, skipping ids whose status cannot be read
	 * or is null, and keeps those whose running index falls inside the page.
	 */
	public PagedResult<Collection<ExecutionStatus>> getExecutionStatuses(Page page)
			throws ApiException
	{
	    // The page is replaced by the validated one before use, so all later checks use the
	    // validated start and count.
	    page = LocalHelper.validatePageInfo(page);
	    
		int itemCount = 0;
		Collection<ExecutionStatus> statuses = new ArrayList<ExecutionStatus>();
		for(String exec : ServiceRegistrar.get().getService(AnalyticEngine.class).getExecutions(user)){
			com.qualara.ae.orchestrator.engine.ExecutionStatus executionStatus = null;
	        try {
                executionStatus = ServiceRegistrar.get().getService(AnalyticEngine.class).getExecutionStatus(exec, user);
            }
            catch (Exception e) {
                if(log.isEnabledFor(Level.WARN))
                    log.warn("Cannot get history of execution:" + exec + " and user:" + user);
                continue;
            }
			if(executionStatus != null){
			    // itemCount is incremented for every non-null status, in the page or not, until
			    // the loop stops. It is reported as the fourth PagedResult value.
			    if(page.inPage(itemCount++)){
			        statuses.add(extractStatus(executionStatus));
			        // Stops once the page is full, so itemCount does not include executions after
			        // the last item returned.
			        if(statuses.size() >= page.getCount())
			            break;
			    }
			}
		}
		return new PagedResult<Collection<ExecutionStatus>>(statuses,page.getStart(),statuses.size(),itemCount);
	}

	
	/**
	 * Lists executions across consumers, or across one consumer chosen by name, with each status
	 * tagged with the consumer and user it belongs to. Paging works as in getExecutionStatuses,
	 * with one running index across all consumers and principals.
	 */
	public PagedResult<Collection<ExtendedExecutionStatus>> getAllExecutionStatuses(Page page, String consumerName) throws ApiException {
	    
	    page = LocalHelper.validatePageInfo(page);
        // Consumers are read through the security API with the caller's own user and locale.
        LocalSecurityApi localSecurity = new LocalSecurityApi(user, locale);
	    
	    // validate consumer name (if specified) & get a collection of the validated consumers
	    Collection<ConsumerInfo> consumers = localSecurity.getConsumers();
	    Collection<ConsumerInfo> processedConsumers = new ArrayList<ConsumerInfo>();
	    // When a name is given, the first consumer with that exact name is used; if none matches,
	    // the call fails with SECURITY_CONSUMER_INVALID_NAME.
	    if (consumerName != null) {
	        for (ConsumerInfo info : consumers) {
                if (info.getName().equals(consumerName)) {
                    processedConsumers.add(info);
                    break;
                }
            }
	        
	        if (processedConsumers.isEmpty()) {
                if (log.isEnabledFor(Level.DEBUG))
                    log.debug("Cannot locate consumer: " + consumerName);
                throw new SecurityApiException(ApplicationCode.SECURITY_CONSUMER_INVALID_NAME);
	        }
	    }
	    else { 
	        // if consumer name isn't provided, use all consumers
	        processedConsumers.addAll(consumers);
	    }
	 
	    // get the statuses of the user principals' executions that fall on the page
	    int itemCount = 0;
        Collection<ExtendedExecutionStatus> statuses = new ArrayList<ExtendedExecutionStatus>();
        for (ConsumerInfo info : processedConsumers) {
            for (Principal principal : info.getPrincipals()) {
                // Only principals of kind USER are queried; other kinds are skipped.
                if (principal.getKind() == PrincipalKind.USER) {
                    // A User is built from the consumer name and principal name, so the engine is
                    // asked for that principal's executions and statuses rather than the caller's.
                    User aUser = new User(new Consumer(info.getName()), principal.getName());
                    for (String exec : ServiceRegistrar.get().getService(AnalyticEngine.class).getExecutions(new User(new Consumer(info.getName()), principal.getName()))) {
                        com.qualara.ae.orchestrator.engine.ExecutionStatus executionStatus = null;
                        try {
                            executionStatus = ServiceRegistrar.get().getService(AnalyticEngine.class).getExecutionStatus(exec, aUser);
                        }
                        catch (Exception e) {
                            if (log.isEnabledFor(Level.WARN))
                                log.warn("Cannot get history of execution:" + exec + " and user:" + aUser);
                            continue;
                        }
                        if(executionStatus != null){
                            if(page.inPage(itemCount++)){
                                statuses.add(extractExtendedStatus(executionStatus, aUser));
                                // This break leaves only the loop over the current principal's
                                // executions; the loops over principals and consumers keep going.
                                if(statuses.size() >= page.getCount())
                                    break;
                            }
                        }
                    }
                }
            }
        }
        return new PagedResult<Collection<ExtendedExecutionStatus>>(statuses,page.getStart(),statuses.size(),itemCount);
	} 
	
	
    /**
     * Builds an API status view over an engine status. Error id, sub code, message, explanation,
     * progress and results are read once here, while cancellation and in-progress state are read
     * again on each call.
     */
    protected ExecutionStatus extractStatus(
        com.qualara.ae.orchestrator.engine.ExecutionStatus executionStatus) 
    {
        final com.qualara.ae.orchestrator.history.History history = executionStatus.getHistory();
        // Every History value is null-guarded, so a status with no History still yields a usable
        // object with null or zero fields.
        final String error = history != null ? history.getErrorId() : null;
        final String subCode = history != null ? history.getSubCode() : null;
        final String msg = history != null ? history.getErrorMessage() : null;
        final String explain = history != null ? history.explain() : null;
        final ExecutionProgress progress = executionStatus.getProgress();
        // Results are converted now, not on each getResult call; getResult wraps the same list in
        // a new ExecutionResults each time.
        List<ExecutionResult> resultsList = history != null ? orchestratorResultsToApiResults(history.getResults(), history.getExecutionInfo().getContextPath(), getUser()) : new ArrayList<ExecutionResult>();
        ExecutionStatus exStatus = 
            new ExecutionStatus()
            {
                public long getStartTime()
                {   return history != null ?  history.getStartTime() : 0;   }
                
                public long getElapsedTime()
                {
                    long startTime = getStartTime();
                    long endTime = history != null ? history.getEndTime() : 0;
                    // Both times must be positive: start 1000 and end 1600 give 600, while a run
                    // with no end time yet (0) gives 0.
                    return startTime > 0 && endTime > 0 ? (endTime - startTime) : 0;
                }
                
                public String getExecutionId()
                {   return history != null ? history.getExecutionInfo().getExecutionId() : null;  }

                public Progress getProgress() 
                {   
                    return new Progress()
                        {
                            public float getPercent() 
                            {   
                                // Without engine progress, the percent comes from the status code:
                                // 1 when it maps to ANALYTIC_EXECUTION_COMPLETED, otherwise 0, so
                                // a failed or cancelled run reads 0.
                                return progress != null ? progress.getPercent() : 
                                    (ApplicationCode.ANALYTIC_EXECUTION_COMPLETED == ApplicationCode.fromCode(getStatusCode().getCode()) ? 1 : 0);   
                            }
                        }; 
                }

                public StatusCode getStatusCode()
                {
                    return new StatusCode() 
                    {
                        public String getSubCode() 
                        {
                            // A stored sub code wins. Otherwise the order is cancelled, then not
                            // in progress (completed), then in progress.
                            return subCode == null ? (isCanceled() ? ApplicationCode.ANALYTIC_EXECUTION_CANCELED.getSubCode() : 
                                (!executionStatus.inProgress() ? ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getSubCode() : ApplicationCode.ANALYTIC_EXECUTION_IN_PROGRESS.getSubCode()))
                                : subCode;
                        }
                        // Same order for the code: a stored error id wins, so a failed execution
                        // reports its error id, never the completed code.
                        public String getCode() 
                        {   return error == null ? (isCanceled() ? ApplicationCode.ANALYTIC_EXECUTION_CANCELED.getCode() : 
                            (!executionStatus.inProgress() ? ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode() : ApplicationCode.ANALYTIC_EXECUTION_IN_PROGRESS.getCode()))
                            : error;   }

                        public String getMessage() 
                        {   return msg; }

                        public String explain() {   return explain; }
                    };
                }
                
                public String getMessageCode() { return null; }
                public String getMessage()
                {   return history != null ? history.getErrorMessage() : null;  }

                public String getDescription() 
                {   return history != null ? history.getExecutionInfo().getDescription() : null; }

                public String getProject() 
                {   return history != null ? history.getExecutionInfo().getProjectName() : null;  }

                public ExecutionResults getResult() 
                {   return new ExecutionResults(resultsList);  }

                public boolean isCanceled() 
                {   return history != null ? history.isCanceled() : false; }

                @Override
                public String toString()
                {
                    return "LocalAnalyticApi.ExecutionStatus: JobID = " + getExecutionId() + 
                    ", code = " + getStatusCode() + ", progress = " + getProgress() +
                    ", message = " + getMessage() + ", result = " + getResult() + 
                    ", isCancelled = " + isCanceled() + ", startTime = " + getStartTime() +
                    ", elapsedTime = " + getElapsedTime();
                }
            };
        return exStatus;
    }
	
	
	/**
	 * Same mapping as extractStatus, with the consumer and user of aUser attached. Here
	 * getProgress returns null instead of a zero-percent Progress when the engine gives none.
	 */
	protected ExtendedExecutionStatus extractExtendedStatus(
        com.qualara.ae.orchestrator.engine.ExecutionStatus executionStatus, final User aUser) 
    {
        final com.qualara.ae.orchestrator.history.History history = executionStatus.getHistory();
        final String error = history != null ? history.getErrorId() : null;
        final String subCode = history != null ? history.getSubCode() : null;
        final String msg = history != null ? history.getErrorMessage() : null;
        final String explain = history != null ? history.explain() : null;
        final ExecutionProgress progress = executionStatus.getProgress();
        // Locations are resolved for aUser, the owner of the execution, not for the caller.
        List<ExecutionResult> resultsList = history != null ? orchestratorResultsToApiResults(history.getResults(), history.getExecutionInfo().getContextPath(), aUser) : new ArrayList<ExecutionResult>();
        ExtendedExecutionStatus exStatus = 
            new ExtendedExecutionStatus()
            {
                public long getStartTime()
                {   return history != null ?  history.getStartTime() : 0;   }
                
                public long getElapsedTime()
                {
                    long startTime = getStartTime();
                    long endTime = history != null ? history.getEndTime() : 0;
                    // Same rule as extractStatus: both times must be positive, otherwise 0.
                    return startTime > 0 && endTime > 0 ? (endTime - startTime) : 0;
                }
                
                public String getExecutionId()
                {   return history != null ? history.getExecutionInfo().getExecutionId() : null;  }

                public Progress getProgress() 
                {   
                    // With progress non-null, getPercent below always returns
                    // progress.getPercent(); the completed-code fallback is never reached from
                    // here.
                    return progress != null ? 
                        new Progress()
                        {
                            public float getPercent() 
                            {   return progress != null ? progress.getPercent() : 
                                    (ApplicationCode.ANALYTIC_EXECUTION_COMPLETED == ApplicationCode.fromCode(getStatusCode().getCode()) ? 1 : 0);   }
                        } : null; 
                }

                public StatusCode getStatusCode()
                {
                    return new StatusCode() 
                    {
                        public String getCode(){
                            // Code order: stored error id, then cancelled, then not in progress as
                            // completed, then in progress.
                            return error == null ? (isCanceled() ? ApplicationCode.ANALYTIC_EXECUTION_CANCELED.getCode() : 
                                (!executionStatus.inProgress() ? ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode() : ApplicationCode.ANALYTIC_EXECUTION_IN_PROGRESS.getCode()))
                                : error
                            ; 
                        }
                        public String getMessage()
                        {
                            return msg;
                        }
                        
                        public String getSubCode() 
                        {
                            return subCode == null ? (isCanceled() ? ApplicationCode.ANALYTIC_EXECUTION_CANCELED.getSubCode() : 
                                (!executionStatus.inProgress() ? ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getSubCode() : ApplicationCode.ANALYTIC_EXECUTION_IN_PROGRESS.getSubCode()))
                                : subCode;
                        }
                        public String explain() {   return explain; }
                    };   
                }
                
                // Returns the message captured when the status was built, where extractStatus
                // reads it again from History.
                public String getMessage()
                {   return msg;  }

                public String getDescription() 
                {   return history != null ? history.getExecutionInfo().getDescription() : null; }

                public String getProject() 
                {   return history != null ? history.getExecutionInfo().getProjectName() : null;  }

                public ExecutionResults getResult() 
                {   return new ExecutionResults(resultsList);  }

                public boolean isCanceled() 
                {   return history != null ? history.isCanceled() : false; }
                
                // Consumer and user name come from aUser, the principal the status was looked up
                // for.
                public String getConsumer() 
                {
                	return aUser.getConsumer().getName();
                }
                

                public String getUser() 
                {
                	return aUser.getName();
                }

                public String getMessageCode() { return null; }
            };
        return exStatus;
    }
	
	
	/**
	 * Asks the engine to cancel as a USER cancel. A null id fails with ANALYTIC_EXECUTION_UNKNOWN
	 * before the engine is called.
	 */
	public void cancelExecution(String executionId) throws ApiException
	{
	    if(executionId != null){
	        boolean retVal = true;
	        try {   
	            retVal = ServiceRegistrar.get().getService(AnalyticEngine.class).cancelExecution(user, executionId, CancelType.USER);     
	        }
            catch (LocException e) {
                throw new AnalyticApiException(e.getLocMsg(), e);
            }
            // A false return from the engine becomes ANALYTIC_CANNOT_CANCEL_EXECUTION carrying the
            // id.
            if(!retVal) {
                throw new AnalyticApiException(ApplicationCode.ANALYTIC_CANNOT_CANCEL_EXECUTION, executionId);
            }
	    }
	    else {
            throw new AnalyticApiException(ApplicationCode.ANALYTIC_EXECUTION_UNKNOWN);
	    }
	}

	
	/**
	 * Returns the engine's own result; only a LocException is converted into an API exception.
	 */
	public boolean removeHistoryItem(String executionId) throws ApiException
	{
	    boolean success = false;
	    try {
            success = ServiceRegistrar.get().getService(AnalyticEngine.class).removeHistoryItem(user, executionId);
        }
        catch (LocException e) {
            throw new AnalyticApiException(e.getLocMsg(), e);
        }
	    return success;
	}

	
	/**
	 * Returns the history entry stored with the ".asl" suffix as a string. It returns null when no
	 * HistoryStore is registered and throws ANALYTIC_HISTORY_NOT_FOUND when the entry is missing.
	 */
	public String getASLstream(String executionId) throws ApiException
	{
	    HistoryStore hs = (HistoryStore) ServiceRegistrar.get().getServiceOrNull(HistoryStore.class);
	    if(hs != null){
	        InputStream is = hs.getHistoryEntry(user, executionId, ".asl");
	        if(is == null){
	            throw new AnalyticApiException(new LocMsg(ApplicationCode.ANALYTIC_HISTORY_NOT_FOUND));
	        }
	        return IOUtils.stringify(is);
	    }
	    return null;
	}
    
    /**
     * Same lookup as getASLstream but for the ".dmp" entry, with the same null and missing-entry
     * rules.
     */
    public String getExecutionDetails(String executionId) throws ApiException
    {
        HistoryStore hs = (HistoryStore) ServiceRegistrar.get().getServiceOrNull(HistoryStore.class);
        if(hs != null){
            InputStream is = hs.getHistoryEntry(user, executionId, ".dmp");
            if(is == null){
                throw new AnalyticApiException(new LocMsg(ApplicationCode.ANALYTIC_HISTORY_NOT_FOUND));
            }
            return IOUtils.stringify(is);
        }
        return null;
    }

    /**
     * Collects the text of each pushback history item of the given type, in the order the store
     * names them. The list is empty when no HistoryStore is registered, and items whose stream is
     * null are skipped.
     */
    public List<String> getExecutionPushbacks(String executionId, String pushbackType) throws ApiException
    {
        List<String> pushbackScripts = new ArrayList<String>();
        HistoryStore pushbackHistoryService = (HistoryStore) ServiceRegistrar.get().getServiceOrNull(HistoryStore.class);
        if (pushbackHistoryService != null) {
            List<String> items = pushbackHistoryService.getPushbackHistoryItemNames(user, executionId, pushbackType);
            for(String item : items){
                InputStream is = pushbackHistoryService.getPushbackHistoryEntry(user, executionId, pushbackType, item);
                if (is != null) {
                    pushbackScripts.add(IOUtils.stringify(is));
                }
            }
        }
        return pushbackScripts;
    }
  
	/**
	 * Closes the shared engine service, not just this instance, so other users of the engine are
	 * affected too.
	 */
	public void shutdown()
	{
		ServiceRegistrar.get().getService(AnalyticEngine.class).close();
	}

    /**
     * Turns engine results into API results: record channel providers become
     * RecordChannelExecutionResult objects, every other entry a plain result whose location and
     * text come from its path. Null input gives an empty list.
     */
    public static List<ExecutionResult> orchestratorResultsToApiResults(com.qualara.ae.executionshelldef.ExecutionResults results, final Path contextPath, final User user)
    {
        List<ExecutionResult> resultsList = new ArrayList<ExecutionResult>();
        if(results != null){
        	// The first data model location among the results is attached to every record channel
        	// result so discard can delete it with the channel's file.
        	DataModelFileLocInfo dataModelLoc = extractDataModelLoc(results);
            for (final LocInfo result : results) 
            {
            	// The cast requires every result, including the data model entry itself, to be a
            	// FileLocInfo.
            	final FileLocInfo fli = (FileLocInfo) result;
                if(fli instanceof RecordChannelProvider)
                {
                	RecordChannelProvider rcp = (RecordChannelProvider) fli;
                    resultsList.add(makeRecordChannelResult(fli, dataModelLoc, rcp, user));
                }
                else
                {
                    resultsList.add(
                        new ExecutionResult() 
                        {
                            public String getLocation() 
                            {   
                            	// The location is computed again on each call, so it reflects the
                            	// resolver's path type at that time.
                            	return makeLocation(fli, user);
                            }
                            
                            @Override
                            public String toString() 
                            {
                                return fli.getPath().asString();
                            }
                        }
                    );
                }
            }
        }
        return resultsList;
    }
    /**
     * Returns the first DataModelFileLocInfo in iteration order, or null when there is none.
     */
    private static DataModelFileLocInfo extractDataModelLoc(com.qualara.ae.executionshelldef.ExecutionResults results) 
    {
    	for(LocInfo li : results){
    		if(li instanceof DataModelFileLocInfo){
    			return (DataModelFileLocInfo)li;
    		}
    	}
    	return null;
	}
    
    
    /**
     * Wraps a record channel result. The channel is fetched from the provider once, when the
     * wrapper is built, and reused by getRecordChannel and close.
     */
    private static RecordChannelExecutionResult makeRecordChannelResult(
    	final FileLocInfo fli, final DataModelFileLocInfo dmLoc, final RecordChannelProvider rcp, final User user
	)
	{
        return new RecordChannelExecutionResult()
        {
        	final RecordChannel rch = rcp.getRecordChannel();
        	
        	public RecordChannelSpec getRecordChannel()
        	{
        		return LocalHelper.toRecordChannelSpec(rch);
        	}
            public String getLocation() 
            {   
            	return makeLocation(fli, user);
            }
            
            @Override
            public String toString() 
            {
                return fli.getPath().asString();
            }
            
        	// Closes the channel first, then deletes the result file and the data model file.
        	// Paths that do not exist are skipped, and the result is true only when every delete
        	// that ran returned an empty list.
        	public boolean discard()
            {
                close();
                boolean discarded = true;
            	Path path = fli.getPath();
            	Path dmPath = dmLoc != null ? dmLoc.getPath() : null;
                FileSystemProvider fs = (FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);
                if(fs.exists(path)){
                    List<Path> d1 = fs.delete(path);
                    discarded = d1.isEmpty();
                }
                if(dmPath != null && fs.exists(dmPath)){
                    List<Path> d2 = fs.delete(dmPath);
                    discarded = discarded && d2.isEmpty();
                }
                return discarded;
            }

            public void close()
	        {
	        	// Only channels that implement Closeable are closed; others are left alone.
	        	if(rch instanceof Closeable){
	        		IOUtils.close((Closeable)rch);
	        	}
	        }
        };
	}
    
    /**
     * Reads a project file as text after resolving the given path for reading as the current user.
     */
    public String getASLFromFile(String path) throws ApiException{
    	
    	ProjectFileResolver resolver = ServiceRegistrar.get().getService(ProjectFileResolver.class);
    	
    	Path absolutePath = resolver.resolveForRead(user, new Path(path));
    	
    	FileSystemProvider fs = (FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);
    	
		return IOUtils.stringify(fs.readFile(absolutePath));
    	
    }
    
    
    private static Path getDSUrl(Path p){
        String s = p.subPath(p.findFirstPart(0, ".datasource")+1).asString();
        return new Path("ds://"+s.substring(0));
    }
    
    /**
     * Maps a result path to a client-facing location by the resolver's path type for the user:
     * project and temp paths become relative paths with a leading slash, datasource paths a ds
     * URL, anything else the path's URI.
     */
    private static String makeLocation(FileLocInfo fli, User user){
        ProjectFileResolver resolver = ServiceRegistrar.get().getService(ProjectFileResolver.class);
        Path p = fli.getPath();
        ProjectFileResolver.PathType pathType = resolver.getPathType(user, p);
        if(pathType == ProjectFileResolver.PathType.PROJECT || pathType == ProjectFileResolver.PathType.TEMP){
            return resolver.extractRelativePath(user, p).withPrefixSlash().asString();
        }else if(pathType == ProjectFileResolver.PathType.DATASOURCE){
            return getDSUrl(p).asUri();
        }
        return p.asUri();
    }

}
