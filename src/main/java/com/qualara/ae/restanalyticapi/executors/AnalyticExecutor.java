/*
 * Forwards execution events from the analytic API to the browser as JSON comet messages. A
 * subclass calls getExecutionListener with the request's HTTP session and passes the listener to
 * the API. Each listener callback runs under the session user's UserScope and posts a
 * JsonAsyncMessage (or a JobJsonAsyncMessage for job info) to the /analytic/status consumer
 * through sendProgress. The listener keeps the execution id and start time set by onInit, plus the
 * last reported progress. onInit must come before the other callbacks, so that their messages
 * carry the right id, start time and elapsed time.
 */
package com.qualara.ae.restanalyticapi.executors;

import com.qualara.ae.client.meta.ExecutionResults;
import com.qualara.ae.client.meta.ExtendedExecutionListener;
import com.qualara.ae.client.meta.IntermediateResultsExecutionListener;
import com.qualara.ae.client.meta.JobInfo;
import com.qualara.ae.client.meta.JobListener;
import com.qualara.ae.client.meta.Progress;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.http.session.HTTPSession;
import com.qualara.ae.rest.CometService;
import com.qualara.ae.rest.comet.CometMessage;
import com.qualara.ae.rest.comet.CometMessageHandler;
import com.qualara.ae.rest.executor.DefaultRequestExecutor;
import com.qualara.ae.restanalyticapi.json.JobJsonAsyncMessage;
import com.qualara.ae.restanalyticapi.json.JsonAsyncMessage;
import com.qualara.ae.security.User;
import com.qualara.ae.security.UserScope;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.thread.ThreadScope;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Base class for all executors in analytic api. contains logic for streaming execution notifications to browser during executions
 */
public abstract class AnalyticExecutor implements DefaultRequestExecutor {

	private static Logger log = Logger.getLogger(AnalyticExecutor.class);
	
	/**
	 * Convenience method for sending a message to the comet store for specified session. Progress will be retrieved using 
	 * comet at the web browser
	 * @param session - session that should show the message (from the analytic call)
	 * @param messageConsumer - path that should receive the message in browser
	 * @param msg - data to send
	 */
	protected void sendProgress(HTTPSession session, Path messageConsumer, JsonAsyncMessage msg) {
		// Every failure, including the service lookup, is logged and swallowed, so a delivery
		// problem never propagates into the listener callbacks or the running execution.
		try {
			// The CometService is fetched from the registrar on each send rather than cached.
			CometService cometServ = (CometService)ServiceRegistrar.get().getService(CometService.class);
			CometMessageHandler handler = cometServ.getNotificationHandler(session, messageConsumer);
			// With no handler registered for this session and path, the message is silently
			// dropped.
			if(handler != null)
				handler.send(new CometMessage(msg));
		} catch(Exception e) {
			if(log.isEnabledFor(Level.ERROR))
				log.error("ERROR", e);
		}
	}
	
	/**
	 * Builds a fresh progress object that exposes only the percent of the given one, falling back
	 * to 0 when it is null. onError and onMessageExtended use it so that their messages carry the
	 * percent alone.
	 */
	private ExecutionProgress setProgressErrorMessage(final ExecutionProgress progress) {
	    ExecutionProgress errProgress = new ExecutionProgress() {
            @Override
            public float getPercent() {
                return (progress != null)?progress.getPercent():0;
            }
	    };
	    return errProgress;
	}
	
	/**
	 * Builds a Listener instance that listens to executions in api and sends comet notifications about the executions 
	 * progress, partial results, errors etc
	 * @param session - used for comet notifications
	 * @param idCallback - called with the execution id when the execution is initialized, may be null
	 * @return - instance of listener to listen for api updates
	 */
	protected ExtendedExecutionListener getExecutionListener(HTTPSession session, Function1<String, String> idCallback) {
		// Logged at debug level only; each call creates a new, independent listener with its own
		// state.
		if(log.isEnabledFor(Level.DEBUG))
			log.debug("Returning new AnalyticExecutor.ExecutionListener for HttpSession " + session.getSessionId());
		return new Listener(session, idCallback);
	}
	
	/**
	 * One instance per execution. Its fields are written by onInit and onProgress and read by
	 * every other callback, so the callbacks share this state rather than receiving it per call.
	 */
	private class Listener implements ExtendedExecutionListener, IntermediateResultsExecutionListener, JobListener {	//Implementing JobListener for MR job execution
		
		/**
		 * Stays 0 until onInit runs, so any message sent earlier carries a start time of 0.
		 */
		private long start;
		private String executionId;
		private HTTPSession session;
		private Function1<String, String> idCallback;
		
		private Listener(HTTPSession session, Function1<String, String> idCallback) {
			this.session = session;
			this.idCallback = idCallback;
		}
		
		/**
		 * Starts at 0 percent, so messages sent before the first onProgress report 0 rather than a
		 * null progress.
		 */
		ExecutionProgress lastProgress = new ExecutionProgress() {
    		public float getPercent() {
    			return 0.0f;
    		}
    	};
	
		@Override
		public void onInit(String executionId) {
			// Start time is taken here and paired with System.currentTimeMillis() in every later
			// message, so the browser can derive elapsed time.
			this.start = System.currentTimeMillis();
			this.executionId = executionId;
			// The callback is optional. SubmitAslExecution uses it to capture the id for its HTTP
			// response, while MonitorExecution passes null.
			if(idCallback != null)
				idCallback.apply(executionId);
		}
		
		@Override
		public void onProgress(final Progress progress) {		
			User usrContext = session.getUser() != null ? session.getUser() : null;
			// The comet send runs inside the user scope, so any user-aware code it reaches sees
			// the session's user (which may be null).
			UserScope.get().doWith(usrContext, new ThreadScope.Scope<Void>() {
				public Void apply() {		
			    	// The wrapper reads progress.getPercent() on each call instead of copying the
			    	// value, so it reflects the current state of that Progress object.
			    	lastProgress = new ExecutionProgress() {
			    		@Override
			    		public float getPercent() {
			    			return progress.getPercent();
			    		}
			    	};
			    	
			    	if(log.isEnabledFor(Level.INFO))
			    		log.info("Percent complete " + progress.getPercent()*100f + "% ");
			    	sendProgress(session, new Path("/analytic/status"),
			    			new JsonAsyncMessage(executionId, ApplicationCode.ANALYTIC_EXECUTION_IN_PROGRESS.getCode(), start, System.currentTimeMillis()).
			    				setProgress(lastProgress));
			    	return null;
			    }});
		}

		@Override
		public void onMessage(final String message) {
			User usrContext = session.getUser() != null ? session.getUser() : null;
			UserScope.get().doWith(usrContext, new ThreadScope.Scope<Void>() {
				public Void apply() {	
			    	if(log.isEnabledFor(Level.INFO))
			    		log.info("Got message: " + message);
			    	sendProgress(session, new Path("/analytic/status"), 
			    			new JsonAsyncMessage(executionId, ApplicationCode.ANALYTIC_EXECUTION_IN_PROGRESS.getCode(), start, System.currentTimeMillis()).
			    				setProgress(lastProgress).setMessage(message));
			    	return null;
			    }});
		}

		@Override
		public void onError(final String code, final String message, final String explain) {
			User usrContext = session.getUser() != null ? session.getUser() : null;
			UserScope.get().doWith(usrContext, new ThreadScope.Scope<Void>() {
				public Void apply() {	
			    	if(log.isEnabledFor(Level.ERROR))
			    		log.error("Got error: (" + code + ") " + message
			    				+ " - " + explain);
			    	// Unlike the other callbacks, the status code sent is the error code passed
			    	// in, not an ApplicationCode constant.
			    	sendProgress(session, new Path("/analytic/status"), 
			    			new JsonAsyncMessage(executionId, code, start, System.currentTimeMillis()).
			    				setProgress(lastProgress!=null?setProgressErrorMessage(lastProgress):null).
			    					setMessage(message).setExplain(explain));
			    	return null;
			    }});
		}

		@Override
		public void onCancel() {
			User usrContext = session.getUser() != null ? session.getUser() : null;
			UserScope.get().doWith(usrContext, new ThreadScope.Scope<Void>() {
				public Void apply() {	
			    	if(log.isEnabledFor(Level.INFO))
			    		log.info("Execution canceled");
			    	sendProgress(session, new Path("/analytic/status"), 
			    			new JsonAsyncMessage(executionId, ApplicationCode.ANALYTIC_EXECUTION_CANCELED.getCode(), start, System.currentTimeMillis()).
			    				setProgress(lastProgress));
			    	return null;
			    }});
		}

		@Override
		public void onSuccess(final ExecutionResults results) {
			User usrContext = session.getUser() != null ? session.getUser() : null;
			UserScope.get().doWith(usrContext, new ThreadScope.Scope<Void>() {
				public Void apply() {	
			    	// Completion is always reported with a percent of 1 (the whole execution),
			    	// whatever the last onProgress reported.
			    	sendProgress(session, new Path("/analytic/status"), 
			    			new JsonAsyncMessage(executionId, ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode(), start, System.currentTimeMillis()).
			    				setProgress(new ExecutionProgress() {

									@Override
									public float getPercent() {
										return 1;
									}
			    					
			    				}));
			    	// The results are closed after the completion message has been sent.
			    	results.close();
			    	if(log.isEnabledFor(Level.INFO))
			    		log.info("Execution " + executionId + " DONE with success - [" + results + "]");
			    	return null;
			    }});
		}

		@Override
		public void onMessageExtended(final String code, final String message) {
			User usrContext = session.getUser() != null ? session.getUser() : null;
			UserScope.get().doWith(usrContext, new ThreadScope.Scope<Void>() {
				public Void apply() {
				if(log.isEnabledFor(Level.INFO))
					log.info("Got message: " + message + "Got code:" + code);
		    	sendProgress(session, new Path("/analytic/status"), 
		    			new JsonAsyncMessage(executionId, ApplicationCode.ANALYTIC_EXECUTION_IN_PROGRESS.getCode(), start, System.currentTimeMillis()).
		    				setProgress(lastProgress!=null?setProgressErrorMessage(lastProgress):null).
		    					setMessage(message).setMessageCode(code));
				return null;
			}
		});
		}

		@Override
		public void onIntermediateResults(final ExecutionResults results) {
			User usrContext = session.getUser() != null ? session.getUser() : null;
			UserScope.get().doWith(usrContext, new ThreadScope.Scope<Void>() {
				public Void apply() {
					if(log.isEnabledFor(Level.INFO))
						log.info("Got partial resuilts: " + results);
		    		sendProgress(session, new Path("/analytic/status"), 
		    			new JsonAsyncMessage(executionId, ApplicationCode.ANALYTIC_EXECUTION_IN_PROGRESS.getCode(), start, System.currentTimeMillis()).
		    				setProgress(lastProgress).setIntermediateResults(results));
		    		return null;
				}
			});
		}
		
		@Override
		public void onJobInfo(final JobInfo jobInfo) {
			User usrContext = session.getUser() != null ? session.getUser() : null;
			UserScope.get().doWith(usrContext, new ThreadScope.Scope<Void>() {
				public Void apply() {
					if(log.isEnabledFor(Level.INFO))
						log.info("Got MR job info: " + jobInfo);
					// A time of 0 means that phase has not been reached. When both times are
					// nonzero, one call sends two messages in order: MR_JOB_STARTED, then
					// MR_JOB_ENDED.
					if(jobInfo.getStartTime() != 0) { // If mr job has started
						JobJsonAsyncMessage msg = new JobJsonAsyncMessage(executionId, ApplicationCode.MR_JOB_STARTED.getCode(), 
								start, System.currentTimeMillis());
						msg = msg.setJobInfo(jobInfo);
						sendProgress(session, new Path("/analytic/status"), msg);
					}
					if(jobInfo.getEndTime() != 0) {	// If mr job has ended
						JobJsonAsyncMessage msg = new JobJsonAsyncMessage(executionId, ApplicationCode.MR_JOB_ENDED.getCode(), 
								start, System.currentTimeMillis());
						msg = msg.setJobInfo(jobInfo);
						sendProgress(session, new Path("/analytic/status"), msg);
					}
					return null;
				}
			});
		}
	}
}
