/*
 * Implements the analytic client over REST calls to a remote server, plus a background long-poll
 * ("comet") thread that collects execution status messages and turns them into listener callbacks.
 * Each query method sends one request, turns a non-200 reply into an AnalyticApiException carrying
 * the server's message, and parses the JSON body into anonymous status or result objects.
 * Submitting an execution first makes sure the listening thread runs and has answered once, then
 * posts the program, registers the caller's listener under the returned execution id and drains
 * any statuses already queued. The listening thread and callers share the listeners map, the
 * per-execution status queues, the listening counter, the handshake flag and its latch. Real-time
 * executions can also stream record batches to the server and read back the records it returns.
 */
package com.qualara.ae.client.remote;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.qualara.ae.client.AnalyticApi;
import com.qualara.ae.client.Page;
import com.qualara.ae.client.PagedResult;
import com.qualara.ae.client.exception.AnalyticApiException;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.meta.Component;
import com.qualara.ae.client.meta.ExecutionInfo;
import com.qualara.ae.client.meta.ExecutionListener;
import com.qualara.ae.client.meta.ExecutionResult;
import com.qualara.ae.client.meta.ExecutionResults;
import com.qualara.ae.client.meta.ExecutionStatus;
import com.qualara.ae.client.meta.ExtendedExecutionListener;
import com.qualara.ae.client.meta.ExtendedExecutionStatus;
import com.qualara.ae.client.meta.IntermediateResultsExecutionListener;
import com.qualara.ae.client.meta.JobInfo;
import com.qualara.ae.client.meta.JobListener;
import com.qualara.ae.client.meta.Progress;
import com.qualara.ae.client.meta.ProgressImpl;
import com.qualara.ae.client.meta.RealTimeExecutionInfo;
import com.qualara.ae.client.meta.StatusCode;
import com.qualara.ae.client.meta.records.RecordChannelSpec;
import com.qualara.ae.client.meta.records.RecordIteratorSpec;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.ae.security.UserScope;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.ListVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.json.JsonWriter;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.thread.ThreadScope;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The AE Client. It has apis to submit analytic execution and get and set meta data.
 * 
 * This version of the implementation uses REST and comet execution monitoring.
 */
public class RemoteAnalyticApi implements AnalyticApi {
	/**
	 * Logger
	 */
	private static Logger log=Logger.getLogger(RemoteAnalyticApi.class);
	
	/**
	 * System property name for supporting retry threshold value for listener
	 */
	private static final String LISTENER_RETRY_FAILURE_THRESHOLD = "com.qualara.ae.remoteclient.failover.threshold";
	
	/**
	 * System property default value if the value is not set
	 */	
	private static final String DEFAULT_LISTENER_RETRY_FAILURE_THRESHOLD_VALUE = "0";
	
	/**
	 * System property name for supporting retry threshold value for a particular type of comet listener
	 */
	private static final String LISTENER_COMET_RETRY_FAILURE_THRESHOLD = "com.qualara.ae.remoteclient.comet.failover.threshold";
	
	/**
	 * System property default value if the value is not set
	 */	
	private static final String DEFAULT_COMET_LISTENER_RETRY_FAILURE_THRESHOLD_VALUE = "4";

	/**
	 * The remote client
	 */
	private RemoteClient client;

	/**
	 * Number of executions currently being listened for (real-time executions count twice). 0 = not listening
	 */
	private AtomicInteger listening=new AtomicInteger(0);

	/**
	 * true if we've seen at least one execution. We use this to do a final drain of the statuses
	 */
	private volatile boolean seenExecutions=false;
	
	/**
	 * retry threshold value for listener
	 */
	private int retryThreshold = 0;
	
	/**
	 * retry threshold value for Comet listener
	 */
	private int cometRetryThreshold = 0;

	/**
	 * Map of execution id to listener
	 */
	private ConcurrentHashMap<String,ExecutionListener> listeners=new ConcurrentHashMap<String, ExecutionListener>();

	/**
	 * Map of execution id to the current list of statuses to be dealt with
	 */
	private ConcurrentHashMap<String, List<ExecutionStatus>> statuses=new ConcurrentHashMap<String, List<ExecutionStatus>>();
	
	/**
	 * indicate if the comet listener is failed
	 */
	private volatile boolean ivListenerFailed = false;
	
	/**
	 * indicate whether the handshake with the server side comet listener has been completed
	 */
	private AtomicBoolean cometOK = new AtomicBoolean(false);

	/**
	 * The latch to count down when Comet handshake is received
	 */
	private CountDownLatch latch = new CountDownLatch(1);
	
	/**
	 * A static job listener 
	 */
	private static JobListener jobListener;

	/**
	 * Create a new client to connect to the remote server.
	 *	@param client - remote client
	 */
	public RemoteAnalyticApi(RemoteClient client) {
		// The client supplies the HTTP controller, locale, request token and user and consumer
		// names that every request below relies on.
		this.client = client;
	}

	/**
	 * Each returned Component holds a reference to its module JSON object and reads moduleId,
	 * componentId, vendor and version from it on every call, so a key the server omitted yields
	 * null rather than an error.
	 */
	@Override
	public Collection<Component> getComponents() throws ApiException {
		
		final Collection<Component> componentsList = new ArrayList<Component>();

		try {
			HttpController http = client.getHttpController();
			RestResponse resp = http.sendWithRetry(new Get("/analytic/components", RemoteHelpers.headerMap(client.getLocale())));

			if (resp.getCode() != HttpStatus.SC_OK) {
				// Get server message
				String message = RemoteHelpers.getResponseMsg(resp);
				LocMsg msg = RemoteHelpers.getLocMsg(resp);

				throw new AnalyticApiException(msg, message, null);
			}
			
			// The body is decoded as UTF-8 and is expected to be a JSON object whose
			// analytic_components member is an array of module objects.
			final JSONObject obj = (JSONObject)JSON.parse(new String(resp.getContent(), "UTF-8"));
			
			JSONArray modules = (JSONArray)obj.get("analytic_components");
			
			for (int i=0; i<modules.size(); i++) {
				
			    final JSONObject module = (JSONObject)modules.get(i);
			    
				componentsList.add(new Component() {

					@Override
					public String getModuleId() {
						return (String) module.get("moduleId");
					}

					@Override
					public String getComponentId() {
						return (String) module.get("componentId");
					}

					@Override
					public String getVendor() {
						return (String) module.get("vendor");
					}

					@Override
					public String getVersion() {
						return (String) module.get("version");
					}
				});
			}
			
		} catch (HttpException e) {
			// Transport and I/O failures, including an unsupported encoding, are wrapped with
			// UNKNOWN_ERROR.
			throw new AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e);
		} catch (IOException e) {
			throw new AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e);
		}
		
		return componentsList;	
    }
	
	/**
	 * Logs the session out on the server. ApiExceptions are rethrown unchanged so the server's
	 * localized message reaches the caller, and any other exception is wrapped with UNKNOWN_ERROR;
	 * the same two-catch pattern recurs in most methods below.
	 */
	public void disconnect() throws ApiException {
		try {
			HttpController http = client.getHttpController();
			RestResponse response = http.sendWithRetry(new Get("/security/logout", RemoteHelpers.headerMap(client.getLocale())));

			if (response.getCode() != HttpStatus.SC_OK) {
				// Get server message
				String message = RemoteHelpers.getResponseMsg(response);
				LocMsg msg = RemoteHelpers.getLocMsg(response);

				throw new AnalyticApiException(msg, message, null);
			}
		} catch (ApiException e){
			throw e;
		} catch (Exception e) {
			throw new AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e);
		}
	}

	/**
	 * Looks up one execution's status through this instance's client. It sends the same request as
	 * getCompletedExecutionStatus and parses the reply with getSingleExecutionStatus.
	 */
	@Override
	public ExecutionStatus getExecutionStatus(String executionId) throws ApiException {
		try {
			
			HttpController http = client.getHttpController();
			RestResponse resp = http.sendWithRetry(new Get("/analytic/execution/status/"+executionId, RemoteHelpers.headerMap(client.getLocale())));

			if (resp.getCode() != HttpStatus.SC_OK) {
				// Get server message
				String message = RemoteHelpers.getResponseMsg(resp);
				LocMsg msg = RemoteHelpers.getLocMsg(resp);

				throw new AnalyticApiException(msg, message, null);
			}

			final JSONObject obj = (JSONObject)JSON.parse(new String(resp.getContent(), "UTF-8"));
			return getSingleExecutionStatus(obj, resp.getCode());
			
		} catch (ApiException e){
			throw e;
		} catch (Exception e) {
			// Here the wrapper keeps only the message and cause of the original exception, not the
			// exception itself.
			throw new  AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e.getMessage(), e.getCause());
		}
	}
	
	/**
	 * A null page and a null PageResponse mean no query string is added and no paging headers are
	 * read.
	 */
	@Override
	public Collection<ExecutionStatus> getExecutionStatuses() throws ApiException {
		return acquireExecutionStatuses(null, null);
	}

	@Override
	public PagedResult<Collection<ExecutionStatus>> getExecutionStatuses(Page page) throws ApiException {
		// PageResponse is filled by acquireExecutionStatuses from the items-start, items-count and
		// items-total response headers and then copied into the PagedResult.
		PageResponse pageResponse = new PageResponse();

		Collection<ExecutionStatus> statuses = acquireExecutionStatuses(page, pageResponse);

		return new PagedResult<Collection<ExecutionStatus>>(statuses, pageResponse.getItemsStart(),
				pageResponse.getItemsCount(), pageResponse.getItemsTotal());
	}
	
	@Override
	public PagedResult<Collection<ExtendedExecutionStatus>> getAllExecutionStatuses(Page page, String consumerName) throws ApiException {
		PageResponse pageResponse = new PageResponse();

		// A non-null consumerName is added to the query string as a consumer parameter, alongside
		// any paging parameters.
		Collection<ExtendedExecutionStatus> statuses = acquireExtendedExecutionStatuses(consumerName, page, pageResponse);

		return new PagedResult<Collection<ExtendedExecutionStatus>>(statuses, pageResponse.getItemsStart(),
				pageResponse.getItemsCount(), pageResponse.getItemsTotal());
	}
	
	@Override
	public String getASLstream(String executionId) throws ApiException {
		try {
			
			HttpController http = client.getHttpController();
			// Asks for the ASL form of the stream through the type query parameter. An absent
			// stream member gives the empty string rather than null.
			RestResponse resp = http.sendWithRetry(new Get("/analytic/execution/stream/"+executionId, RemoteHelpers.headerMap(client.getLocale()), "?type=ASL"));

			if (resp.getCode() != HttpStatus.SC_OK) {
				// Get server message
				String message = RemoteHelpers.getResponseMsg(resp);
				LocMsg msg = RemoteHelpers.getLocMsg(resp);

				throw new AnalyticApiException(msg, message, null);
			}

			final JSONObject obj = (JSONObject)JSON.parse(new String(resp.getContent(), "UTF-8"));
			return obj.get("stream")!=null?obj.get("stream").toString():"";
			
		} catch (ApiException e){
			throw e;
		} catch (Exception e) {
			throw new  AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e.getMessage(), e.getCause());
		}
	}
	@Override
	public String getExecutionDetails(String executionId) throws ApiException {
		try {
			
			HttpController http = client.getHttpController();
			// The reply is returned as raw UTF-8 text without being parsed as JSON.
			RestResponse resp = http.sendWithRetry(new Get("/analytic/execution/details/"+executionId, RemoteHelpers.headerMap(client.getLocale()), "?type=DMP"));

			if (resp.getCode() != HttpStatus.SC_OK) {
				// Get server message
				String message = RemoteHelpers.getResponseMsg(resp);
				LocMsg msg = RemoteHelpers.getLocMsg(resp);

				throw new AnalyticApiException(msg, message, null);
			}

			return new String(resp.getContent(), "UTF-8");
			
		} catch (ApiException e){
			throw e;
		} catch (Exception e) {
			throw new  AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e.getMessage(), e.getCause());
		}
	}
	
	@Override
	public List<String> getExecutionPushbacks(String executionId, String pushbackType) throws ApiException {
		try {
			
			HttpController http = client.getHttpController();
			// pushbackType is used directly as a path segment before the execution id. The body
			// must be a JSON array, and each element is turned into a string with toString.
			RestResponse resp = http.sendWithRetry(new Get("/analytic/execution/"+pushbackType+"/"+executionId, RemoteHelpers.headerMap(client.getLocale())));

			if (resp.getCode() != HttpStatus.SC_OK) {
				// Get server message
				String message = RemoteHelpers.getResponseMsg(resp);
				LocMsg msg = RemoteHelpers.getLocMsg(resp);

				throw new AnalyticApiException(msg, message, null);
			}

			final JSONArray array = (JSONArray)JSON.parse(new String(resp.getContent(), "UTF-8"));
	        Object [] objects = array.toArray();
			List<String> items = new ArrayList<String>();
	        for (Object o: objects)
	        	items.add(o.toString());
	        
			return items;
			
		} catch (ApiException e){
			throw e;
		} catch (Exception e) {
			throw new  AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e.getMessage(), e.getCause());
		}
	}
	
	/**
	 * Order matters here: listening is started and its first comet reply awaited before the
	 * program is posted, and the listener is registered under the new id before statuses are
	 * drained, so no status for this execution can arrive with nobody to deliver it to.
	 */
	@Override
	public ExecutionStatus submitExecution(final ExecutionInfo execution, ExecutionListener executionListener) throws ApiException {
		try {
			if (log.isEnabledFor(Level.DEBUG))
				log.debug(this+":"+client+"_"+client.getRequestToken()+" SubmitExecution start "+Thread.currentThread().getName());

			// A JobListener is kept in a static field, so it is shared by every instance and
			// replaced by the latest submit that passes one; getSingleExecutionStatus sends job
			// start and end events to it.
			String flaglineinfo=null;
			if (executionListener instanceof JobListener)
				jobListener = (JobListener) executionListener;
			
			// Start listening
			listenForExecutions((execution instanceof RealTimeExecutionInfo), client);

			// listenForExecutions runs just before this and may throw
			// ANALYTIC_CANNOT_SUBMIT_EXECUTION after waiting 3 minutes for the comet handshake, in
			// which case nothing is posted.
			final String project = execution.getProject();
			final String description = execution.getDescription();
			
			// Execution metadata travels as request headers: project only when non-empty,
			// description always, and includelineinfo and coreDump as true or false strings.
			Map<String, String> header = RemoteHelpers.headerMap(client.getLocale());
			if(project != null && !project.isEmpty()) {
				header.put("project", project);
			}
			header.put("description", description);
			if(execution.isIncludeLineInfo()){
				flaglineinfo="true";
			}
			else{
				flaglineinfo="false";
			}
			
			header.put("includelineinfo",flaglineinfo);
			header.put("coreDump", String.valueOf(execution.coreDump())); 
			
			RestResponse resp=null;
			HttpController http = client.getHttpController();
			// Captured before the request is sent, so the elapsed time of a rejected submission
			// counts from here.
			final long startTime=System.currentTimeMillis();
			
			// Real-time executions post a multipart body with an optional datamodel part holding
			// the input model as XML, followed by the asl part; other executions post the
			// program's UTF-8 bytes as the whole body. Both use send rather than sendWithRetry.
			if (execution instanceof RealTimeExecutionInfo) {
				
				header.put("realtime", "true");
				
				List<Tuple2<String, String>> parts = new ArrayList<Tuple2<String, String>>();
				DataModel dataModel = ((RealTimeExecutionInfo) execution).getInputDataModel();
				if (dataModel!=null) {
					Tuple2<String, String> datamodel = new Tuple2<String, String>("datamodel", dataModel.toXmlString());
					parts.add(datamodel);
				}
				
				Tuple2<String,String> asl = new Tuple2<String, String>("asl", execution.getProgram());
				parts.add(asl);
				
				resp = http.send(new Post("/analytic/asl/execution", header, parts));
			} else {
				resp = http.send(new Post("/analytic/asl/execution", header,
						execution.getProgram().getBytes("UTF-8")));
			}

			// A non-200 reply does not throw: it is turned into a status with a null execution id,
			// zero progress and the server's application code, message and explanation, and no
			// listener is registered or notified.
			if (resp.getCode() != HttpStatus.SC_OK) {
				final String code=RemoteHelpers.getApplicationCode(resp);
				// subCode is the HTTP status as text, e.g. a 400 reply gives the string 400.
				final String subCode=Integer.toString(resp.getCode());
				final Tuple2<String, String> msg=RemoteHelpers.getExplainedResponseMsg(resp);
				
				
				final StatusCode statusCode=new StatusCode() {
					@Override
					public String getCode() {
						return code;
					}

					public String getMessage() {
						return msg._1();
					}

					public String getSubCode() {
						return subCode;
					}

					public String explain() {
						return msg._2();
					}
					
				};
				
				
				return new ExecutionStatus() {
					public long getElapsedTime() {
						return System.currentTimeMillis() - startTime;
					}

					public String getExecutionId() {
						return null;
					}

					public Progress getProgress() {
						return new ProgressImpl(0.0f);
					}

					public StatusCode getStatusCode() {
						return statusCode;
					}

					public String getMessage() {
						return msg._1();
					}

					public long getStartTime() {
						return startTime;
					}

					public String getDescription() {
						return description;
					}

					public String getProject() {
						return project;
					}

					public ExecutionResults getResult() {
						return null;
					}
					
					// Canceled only when the server's application code maps to
					// ANALYTIC_EXECUTION_CANCELED.
					public boolean isCanceled() {
						return ApplicationCode.ANALYTIC_EXECUTION_CANCELED == ApplicationCode.fromCode(code);
					}

					public String getMessageCode() {
						return null;
					}

					public ExecutionResults getIntermediateResults(){
						return null;
					}

				};				
			}

			// A successful reply holds a status object with code, executionId, message, explain,
			// messageCode and optional results members.
			final String strResp = new String(resp.getContent(), "UTF-8");
			final JSONObject obj = (JSONObject)JSON.parse(strResp);
			final JSONObject status = (JSONObject)obj.get("status");
			final String code = (String)status.get("code");
			final String subCode = String.valueOf(resp.getCode());
			final String execId = (String)status.get("executionId");
			final String msg = (String)status.get("message");
			final String explain = (String)status.get("explain");
			final String messageCode = (String)status.get("messageCode");
						
			// Record for later errors
			listeners.put(execId, executionListener);

			// Send initial message
			executionListener.onInit(execId);
			// By this point the listener has been stored under execId and told onInit; storing it
			// first lets the drain that follows deliver statuses that arrived for this id before
			// it was known.
			if (log.isEnabledFor(Level.DEBUG)) log.debug(this+":"+client+"_"+client.getRequestToken()+" Add Listener for "+execId+" "+Thread.currentThread().getName()+" code = "+code+" msg = "+msg);

			// Maybe there's already data for this execution
			drainStatuses(client);

			// Wait for Comet listener
			if (!execution.isAsynchronous()) {
				// Synchronous mode polls every 600 ms until the listening thread's drainStatuses
				// removes execId from listeners after a finishing status. An interrupt ends the
				// wait early, and a failed comet listener raises UNKNOWN_ERROR.
				do {
					if (log.isEnabledFor(Level.DEBUG)) log.debug("Wait loop "+Thread.currentThread());
					try {
						Thread.sleep(600l);
					} catch (Exception e) {
						break;
					}
					// If the Comet listener has failed, give up
					if (ivListenerFailed) {
						if (log.isEnabledFor(Level.ERROR)) log.error("Comet Listener has failed for job: "+execId);
						throw new AnalyticApiException(ApplicationCode.UNKNOWN_ERROR);
					}
				} while (listeners.containsKey(execId));
			}

			// Used when no final status was fetched: asynchronous runs echo the submit reply,
			// while synchronous ones report ANALYTIC_EXECUTION_COMPLETED with a message localized
			// to the execution's locale.
			final StatusCode statusCode=new StatusCode() {
				@Override
				public String getCode() {
					return execution.isAsynchronous() ? code : ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode();
				}

				public String getMessage() {
					return execution.isAsynchronous() ? msg : new LocMsg(ApplicationCode.ANALYTIC_EXECUTION_COMPLETED).getLocalizedMessage(execution.getLocale());
				}

				public String getSubCode() {
					return execution.isAsynchronous() ? subCode : ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getSubCode();
				}

				public String explain() {
					return execution.isAsynchronous() ? explain : null;
				}

			};
			
			// Results listed in the submit reply itself; an absent results member gives an empty
			// ExecutionResults rather than null.
			final ExecutionResults results=resultsfromJson((JSONArray)status.get("results"));
						
			// A one-element array lets the anonymous status below read a value that is assigned
			// after the final variable is declared.
			final ExecutionStatus[] lastStatus = new ExecutionStatus[1]; 
			
			// Fetch the final status for synchronous executions
			if (!execution.isAsynchronous()) {
				// After the wait loop the finished execution's status is fetched once more, so
				// progress, code and message reflect its final state; a non-200 reply here throws
				// out of submitExecution.
				lastStatus[0] = getCompletedExecutionStatus(client, execId);
			}
			
			return new ExecutionStatus() {
				public long getElapsedTime() {
					return System.currentTimeMillis() - startTime;
				}

				public String getExecutionId() {
					return execId;
				}

				public Progress getProgress() {
					// Asynchronous runs always report zero progress, since the execution has only
					// just been accepted.
					return (execution.isAsynchronous() || lastStatus[0] == null) ? new ProgressImpl(0.0f) : lastStatus[0].getProgress();
				}

				public StatusCode getStatusCode() {
					return (execution.isAsynchronous() || lastStatus[0] == null) ? statusCode : lastStatus[0].getStatusCode();
				}

				public String getMessage() {
					return (execution.isAsynchronous() || lastStatus[0] == null) ? msg : lastStatus[0].getMessage();
				}

				public long getStartTime() {
					return startTime;
				}

				public String getDescription() {
					return description;
				}
				
				public String getProject() {
					return project;
				}

				public ExecutionResults getResult() {
					return results;
				}
				
				// Goes through getStatusCode, so for synchronous runs it follows the code of the
				// fetched final status.
				public boolean isCanceled() {
					return ApplicationCode.ANALYTIC_EXECUTION_CANCELED == ApplicationCode.fromCode(getStatusCode().getCode());
				}

				public String getMessageCode() {
					return messageCode;
				}
				
				public ExecutionResults getIntermediateResults() {
					return null;
				}

			};
		} catch (ApiException e){
			throw e;
		} catch (Exception e) {
			throw new  AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e);
		}
	}
	
	/**
	 * Builds an ExecutionResults from a JSON array of objects with uri and name members; a null
	 * array gives an empty list, and each entry reads its members on every call.
	 */
	private static ExecutionResults resultsfromJson( JSONArray results) {
		
        final List<ExecutionResult> resultsList = new ArrayList<ExecutionResult>();

        if (results!=null) {
			for (int k=0; k<results.size(); k++) {
				final JSONObject resultObj = (JSONObject)results.get(k);
				resultsList.add(new ExecutionResult() {
					public String getLocation() {
						return (String)resultObj.get("uri");
					}
					public String getName() {
						return (String)resultObj.get("name");
					}
				});
			}
        }
        return new ExecutionResults(resultsList);
	}
	
	/**
	 * Start a thread listening for execution statuses
	 * 
	 * @param realtime If the execution is real-time or not
	 * @param client The remote client
	 */
	private void listenForExecutions(boolean realtime, final RemoteClient client) {
		// Get previous and increment, giving real time 2 for the reserved "realtime listener"
		int value=realtime ? listening.getAndAdd(2) : listening.getAndIncrement();
		if (value > 0) {
			if (log.isEnabledFor(Level.DEBUG)) log.debug("Already listening on session "+client.getRequestToken());
			
			// If the Comet listener OK signal has not been received, need to wait until it is
			if (!cometOK.get()) {
				try {
					if (log.isEnabledFor(Level.DEBUG)) log.debug("Waiting for comet "+client.getRequestToken());
					// Wait for up to 3 minutes for comet
					if(!latch.await(3, TimeUnit.MINUTES))
					{
						// On a 3-minute timeout the increment made above is undone before failing,
						// so the count only includes submissions that go ahead.
						listening.addAndGet(realtime?-2:-1);
						throw new AnalyticApiException(ApplicationCode.ANALYTIC_CANNOT_SUBMIT_EXECUTION);
					}
				} catch (InterruptedException e) {
					// Ignore - this shouldn't happen
				}	
				// Reached after the handshake or after an interrupt, which is swallowed so the
				// submission continues.
				if (log.isEnabledFor(Level.DEBUG)) log.debug("Done waiting for comet "+client.getRequestToken());
			}
			return;
		}

		// Start a new Thread to make listening calls
		Thread thread = new Thread(new Runnable() {
			// Both thresholds are read from system properties each time the thread starts. With
			// the defaults of 0 and 4, listenForStatus gives up after a second failure within one
			// call, and four consecutive 204 replies end a poll round.
			public void run() {
				// Get the retry count settings. 0 means we never retry, N means we retry N times (thus total of N+1 attempts)  
				String retryThresholdString = System.getProperty(LISTENER_RETRY_FAILURE_THRESHOLD, DEFAULT_LISTENER_RETRY_FAILURE_THRESHOLD_VALUE);
				retryThreshold = Integer.parseInt(retryThresholdString);
				
				String cometRetryThresholdString = System.getProperty(LISTENER_COMET_RETRY_FAILURE_THRESHOLD, DEFAULT_COMET_LISTENER_RETRY_FAILURE_THRESHOLD_VALUE);
				cometRetryThreshold = Integer.parseInt(cometRetryThresholdString);
				// Reset on every start so drainStatuses again reports the listener as active until
				// some execution finishes.
				seenExecutions=false;
				// The callback runs on a 201 handshake reply and also just before an error reply
				// is thrown; getAndSet makes only the first call mark comet as ready and count the
				// latch down.
				cometListeningLoop(client, new Function1Unit<Boolean>() {
					@Override
					public void apply(Boolean t) {
						// Wake up submitExecution if we get the first response (even one that tells you there's nothing to report!)
						if (!cometOK.getAndSet(true)) {
							if (log.isEnabledFor(Level.DEBUG)) log.debug("Got first comet response "+t);
							latch.countDown();
						}
					}
				});
			}
		},"RemoteClient Listening Thread "+this);
		// Daemon, so a pending long poll does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();

		// Wait until Comet listener thread has succeeded
		try {
			if (log.isEnabledFor(Level.DEBUG)) log.debug("Waiting for comet "+client.getRequestToken());
			// The starting caller also blocks until the first comet reply, for up to 3 minutes,
			// and undoes its own increment on timeout.
			if(!latch.await(3, TimeUnit.MINUTES))
			{
				listening.addAndGet(realtime?-2:-1);
				throw new AnalyticApiException(ApplicationCode.ANALYTIC_CANNOT_SUBMIT_EXECUTION);
			}
			if (log.isEnabledFor(Level.DEBUG)) log.debug("Done waiting for comet "+client.getRequestToken());
		} catch (InterruptedException e) {
			// Ignore - this shouldn't happen
		}	
		if (log.isEnabledFor(Level.DEBUG)) log.debug("Continue with sending the execution request");
	}

	/**
	 * Listen for statuses from Comet and make notifications to the clients
	 * 
	 * @param client The remote client
	 * @param f Called when a comet response is received
	 */
	private void cometListeningLoop(RemoteClient client, Function1Unit<Boolean> f) {
		// Each pass either got a comet reply, which may have queued statuses, or ran out of 204
		// timeouts; both paths drain and decrement listening whenever drainStatuses reports
		// nothing active. The loop exits when the count drops to zero or below, or, once the
		// handshake is done, when it is no longer positive.
		String rt=client.getRequestToken();
		if (log.isEnabledFor(Level.DEBUG)) log.debug("Loop start");
		do {
			// Make the call and stash results. We might get nothing.
			if (listenForStatus(client, f)) {
				if (log.isEnabledFor(Level.DEBUG)) log.debug("GOT COMPLETE");
				
				// We are ready for another connection request here. If we get 
				// more statuses before drainStatuses is called because of these
				// calls, drainStatuses will drain statuses from all of these calls.
				// That is OK.
				
				// Notify listeners, ignoring statuses for which we have no listeners
				if (!drainStatuses(client)) {
					// Worked example: one normal submit leaves listening at 1, and when its
					// execution finishes the drain returns false, the count drops to 0 and the
					// thread ends; a real-time submit starts at 2, so the thread survives one more
					// empty round before stopping.
					if (log.isEnabledFor(Level.DEBUG)) log.debug(this+":"+rt+" all executions done");

					// Finish if no executions
					if (listening.decrementAndGet() <= 0) {
						break;
					}
				}

			}
			else
			{
				// poll server for statuses
				Set<Map.Entry<String, ExecutionListener>> listenerEntries = listeners.entrySet();
				for(Map.Entry<String, ExecutionListener> listenerEntry: listenerEntries)
				{
					// Re-request monitoring of each execution
					String executionId = listenerEntry.getKey();
					doMonitor(executionId);
					
					// monitor will result in a comet action, this will cause the comet session to be notified with additional
					// messages regarding the status of the execution. 
				}
				
				// Notify listeners, ignoring statuses for which we have no listeners
				if (!drainStatuses(client)) {
					// Same termination rule as the reply branch above.
					if (log.isEnabledFor(Level.DEBUG)) log.debug(this+":"+rt+" all executions done");

					// Finish if no executions
					if (listening.decrementAndGet() <= 0) {
						break;
					}
				}
			}
		} while (!cometOK.get() || listening.get()>0);	
		if (log.isEnabledFor(Level.DEBUG)) log.debug(this+":"+rt+" Done Comet loop.");
	}

	/**
	 * Notify listeners of waiting statuses. If there was more than one status
	 * that came in for a previous request, we will notify about all of them here.
	 * 
	 * @param client - the remote client
	 * @return true if there are active listeners after drainStatuses
	 */
	private boolean drainStatuses(RemoteClient client) {
		// List of executions we shouldn't track any more
		List<String> completedJobs=new ArrayList<String>();

		// Holds the last queued status of the execution being processed; reassigned on every
		// iteration.
		ExecutionStatus lastStatus = null;
		// Deal with all the listeners
		for ( Map.Entry<String, ExecutionListener> entry: listeners.entrySet()) {
			// Executions with no listener are skipped, and their queued statuses stay in the map.
			String execId=entry.getKey();
			ExecutionListener executionListener = entry.getValue();

			List<ExecutionStatus> statusList;
			// The remove runs under the statuses lock, the same lock listenForStatus holds while
			// appending, so a list taken here is never appended to afterwards; later statuses go
			// into a fresh list.
			synchronized (statuses) {
				statusList = statuses.remove(execId);
			}
			if (log.isEnabledFor(Level.DEBUG)) log.debug(this+":"+client.getRequestToken()+" Statuses for executionid "+execId+" "+statusList);
			if (statusList != null) {
				// Every queued status is passed to the listener in arrival order for progress and
				// message callbacks before the outcome is decided.
				parseExecutionStatus(executionListener, statusList.toArray(new ExecutionStatus[statusList.size()]));
				// Only the last status decides whether the execution is finished.
				lastStatus = (statusList.size() > 0 ? statusList.get(statusList.size()-1) : null);
				ApplicationCode returnCode = lastStatus != null && lastStatus.getStatusCode() != null ? ApplicationCode.fromCode(lastStatus.getStatusCode().getCode()) : null;
				// In progress, MR job started and MR job ended count as still running; any other
				// code ends tracking of the execution.
				boolean ongoing = ApplicationCode.ANALYTIC_EXECUTION_IN_PROGRESS == returnCode
				|| ApplicationCode.MR_JOB_STARTED == returnCode || ApplicationCode.MR_JOB_ENDED == returnCode;
				if (log.isEnabledFor(Level.DEBUG)) log.debug("Last status "+lastStatus);
				if (lastStatus != null && lastStatus.getStatusCode() != null && !ongoing) {
					// Marks that an execution has finished, which switches the return value from
					// always true to whether listeners remain.
					seenExecutions=true;
					if (log.isEnabledFor(Level.DEBUG)) log.debug(this+":"+client.getRequestToken()+" Completed "+execId);
					
					// Notify success or error
					boolean completed = ApplicationCode.ANALYTIC_EXECUTION_COMPLETED == ApplicationCode.fromCode(lastStatus.getStatusCode().getCode());
					boolean canceled = ApplicationCode.ANALYTIC_EXECUTION_CANCELED == ApplicationCode.fromCode(lastStatus.getStatusCode().getCode());
					completedJobs.add(execId);

					// On completion the full status is fetched again to get results, the listener
					// gets one more progress and message round from it, then onSuccess with those
					// results; a cancel gives onCancel, and any other code gives onError with the
					// code and message.
					if (completed) {
						// Additional work - need to call the server to get the results!
						lastStatus = getCompletedExecutionStatus(client, execId);
						parseExecutionStatus(executionListener, lastStatus);
						executionListener.onSuccess(lastStatus.getResult());
					} else if (canceled) {
						executionListener.onCancel();
					} else {
						executionListener.onError(lastStatus.getStatusCode()
								.getCode(), lastStatus.getMessage(), null);
					}
				}
			} 
		}

		// Remove completed executions
		for (String eId: completedJobs) {
			// Finished executions are removed only after the walk over the map, so a synchronous
			// submit waiting on this id stops polling.
			ExecutionListener el = listeners.remove(eId);
			// True while no execution has finished in this thread's lifetime, e.g. right after
			// startup with an empty map; afterwards true only if some listener is still
			// registered.
			if (log.isEnabledFor(Level.DEBUG)) log.debug(this+":"+client.getRequestToken()+" Removed completed execution "+eId+" "+(el!=null));
		}

		// If we've not seen any executions yet, then there are still active
		if (!seenExecutions)
			return true;
		
		// If there are no active executions, then we're done
		return listeners.size() > 0;
	}

	
	/**
	 * Static status fetch that takes the client explicitly, so drainStatuses can call it from the
	 * listening thread; a non-200 reply throws and propagates out of the drain.
	 */
	private static ExecutionStatus getCompletedExecutionStatus(RemoteClient client, String executionId) throws ApiException {
		try {
			
			HttpController http = client.getHttpController();
			RestResponse resp = http.sendWithRetry(new Get("/analytic/execution/status/"+executionId, RemoteHelpers.headerMap(client.getLocale())));

			if (resp.getCode() != HttpStatus.SC_OK) {
				// Get server message
				String message = RemoteHelpers.getResponseMsg(resp);
				LocMsg msg = RemoteHelpers.getLocMsg(resp);

				throw new AnalyticApiException(msg, message, null);
			}

			final JSONObject obj = (JSONObject)JSON.parse(new String(resp.getContent(), "UTF-8"));
			return getSingleExecutionStatus(obj, resp.getCode());
			
		} catch (ApiException e){
			throw e;
		} catch (Exception e) {
			throw new  AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e.getMessage(), e.getCause());
		}
	}
	
	/**
	 * Send comet listen requests until a response is received, the retries run out or the server fails over
	 * 
	 * @param client
	 * @param f Called when a comet response is received
	 * @return true if a comet response was received, false on timeout or server failover.
	 */
	private boolean listenForStatus(final RemoteClient client, Function1Unit<Boolean> f) {		
		
		// The request loop runs inside a UserScope built from the client's user and consumer
		// names, falling back to RemoteClientUser and RemoteClientTenant, and carrying the
		// controller's server and port.
		HttpController http = client.getHttpController();
		
		final HttpController httpFin = http;
		final RemoteClient clientFin = client;
		final Function1Unit<Boolean> fFin = f;
		
		//Create a new UserScope instance and execute code wrapped with that scope
		String userName = (client.getUserName() != null) ? client.getUserName():"RemoteClientUser";
		String consumerName = (client.getConsumerName() != null) ? client.getConsumerName():"RemoteClientTenant";
		User usrContext = new User(new Consumer(consumerName), userName);
		usrContext.withServerPort(http.port).withServerUrl(http.server);
		return UserScope.get().doWith(usrContext, new ThreadScope.Scope<Boolean>() {
			@Override
			public Boolean apply() {

				// retryCount and cometRetry are local, so every call starts from zero; the loop
				// ends on a non-204 reply or after cometRetryThreshold 204 timeouts.
				RestResponse resp = null;
				int retryCount = 0;
				int cometRetry = 0;
				do
				{
					try {
						if (log.isEnabledFor(Level.DEBUG)) log.debug(RemoteAnalyticApi.this+":"+clientFin.getRequestToken()+" Send comet request. for consumer "+clientFin.getConsumerName());
						
						Map<String, String> headers = RemoteHelpers.headerMap(clientFin.getLocale());
						// nowait is sent only until the handshake flag is set.
						if(!cometOK.get())
							// We send "nowait" the first time so that the comet listener can
							// reply promptly. This allows us to unblock the thread waiting
							// for Comet to be fully initialized.
							headers.put("nowait","true");
						
						// A POST with an empty body; a 204 reply means the long poll expired with
						// nothing to report and is counted separately from failures.
						resp = httpFin.send(new Post("/services/listen/analytic/status", headers, new byte[0]));
	
						if (resp != null && resp.getCode() == HttpStatus.SC_NO_CONTENT)
						{
							if (log.isEnabledFor(Level.DEBUG)) log.debug("COMET timeout. Resending listen request");
							cometRetry ++;
							resp = null;
						}
						else
						{
							// A real reply also increments retryCount, e.g. with threshold 0 the
							// first reply makes it 1, still within the limit, and ends the loop.
							retryCount = incrementRetryCount(retryCount);
						}
					} catch (RemoteException r) {
						// Failures leave resp null so the loop sends again. A cause of
						// HttpException returns false at once, and the caller then re-requests
						// monitoring through doMonitor.
						retryCount = incrementRetryCount(retryCount);
						// Handle RemoteExceptions caused by HttpException - these signal server failover
						Throwable cause = r.getCause();							
						if(cause instanceof HttpException) {
							if (log.isEnabledFor(Level.ERROR)) log.error("HttpException received, server failover initiated, retry count =  "+retryCount+", exception message: " + cause.getMessage(), cause);
							return false;
						}
						else {
							if (log.isEnabledFor(Level.ERROR)) log.error("Unexpected exception in comet listening loop, retry count = "+retryCount+", exception class: " + r.getClass().getName() + ", exception message: " + r.getMessage(), r);
						}
					} catch (Throwable t) {
						// Any other throwable, including errors, is logged and retried the same
						// way.
						retryCount = incrementRetryCount(retryCount);
						// Handle unhandled exceptions
						if (log.isEnabledFor(Level.ERROR)) log.error("Unexpected exception in comet listening loop, retry count = "+retryCount+", exception class: " + t.getClass().getName() + ", exception message: " + t.getMessage(), t);
					}
					
					// Gives up when retryCount passes threshold plus one, e.g. with threshold 0
					// the second failure makes it 2. Setting ivListenerFailed stops synchronous
					// submits waiting, and the exception ends the listening thread.
					if (retryCount > retryThreshold+1) {
						ivListenerFailed = true;
						if (log.isEnabledFor(Level.ERROR)) log.error(LISTENER_RETRY_FAILURE_THRESHOLD + " exceeded  " + retryThreshold);
						throw new AnalyticApiException(ApplicationCode.UNKNOWN_ERROR);
					}
				} while (resp==null && cometRetry<cometRetryThreshold);
				// Reached only after cometRetryThreshold consecutive 204 replies, four with the
				// default; false tells the caller to re-request monitoring.
				if (resp==null)
				{
					// try max times, say it's time outs
					if (log.isEnabledFor(Level.DEBUG)) log.debug("Comet loop completed "+cometRetry+"times -- checking for termination");
					return false;
				}

				try {
					if (log.isEnabledFor(Level.DEBUG)) log.debug(RemoteAnalyticApi.this+":"+clientFin.getRequestToken()+" Got COMET status " + resp.getCode());

					// A 201 reply is the handshake and carries no statuses; it fires the callback
					// with true. Any code other than 200 and 201 fires it with false and throws
					// the server's message.
					if (resp.getCode() == HttpStatus.SC_CREATED) {
						fFin.apply(true);
					} else if (resp.getCode() != HttpStatus.SC_OK && resp.getCode() != HttpStatus.SC_NO_CONTENT) {
						// Get server message
						String message = RemoteHelpers.getResponseMsg(resp);
						LocMsg msg = RemoteHelpers.getLocMsg(resp);
						fFin.apply(false);
						throw new AnalyticApiException(msg, message, null);
					}
					else {
						// A 200 body holds a messages array whose elements have the same status
						// shape as a status lookup; an empty body counts as a reply with nothing
						// queued.
						String content = new String(resp.getContent(), "UTF-8");
						if (log.isEnabledFor(Level.DEBUG)) log.debug(RemoteAnalyticApi.this+":"+clientFin.getRequestToken()+" Got comet response: "+content);
	
						if (content==null || content.equals(""))
							return true;
	
						JSONObject obj = (JSONObject)JSON.parse(content);
						JSONArray objArray = (JSONArray)obj.get("messages");
						for (int index=0; index < objArray.size(); index++) {
							JSONObject statusObj = (JSONObject)objArray.get(index);
							ExecutionStatus status=getSingleExecutionStatus(statusObj, resp.getCode());
		
							String eid=status.getExecutionId();
		
							// Save the list of statuses for the handler
							List<ExecutionStatus> statusList=null;
							// putIfAbsent returns the existing list, or null after inserting the
							// new one, in which case the inserted list is read back; both happen
							// under the lock that drainStatuses takes for its remove.
							synchronized (statuses) {
							statusList=statuses.putIfAbsent(eid, new ArrayList<ExecutionStatus>());
							if(statusList==null) statusList=statuses.get(eid);
		
							statusList.add(status);
							}
							if (log.isEnabledFor(Level.DEBUG)) log.debug(RemoteAnalyticApi.this+":"+clientFin.getRequestToken()+" Add status "+status.getMessageCode()+" to executionid "+eid);
							if (log.isEnabledFor(Level.DEBUG)) log.debug("Statuses "+statuses+" eid = "+eid);
						}
					}
					// True tells the loop to drain now.
					return true;
				} catch (ApiException e) {
					throw e;
				} catch (Exception e) {
					throw new AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e.getMessage(), e.getCause());
				}				
			}
		});
	}

	/**
	 * To prevent a constant spin on the server, backs off whenever the retry count becomes greater than 5
	 * @param retryCount current value of the retry count
	 * @return num int incremented retry count
	 */
	private int incrementRetryCount(int retryCount) {
		// Sleeps 1 second before incrementing once the count exceeds 5, e.g. the seventh and later
		// increments each wait; an interrupt cuts the sleep short but the count still rises.
		if (retryCount > 5) {
			try 
			{
				if (log.isEnabledFor(Level.DEBUG)) log.debug("RetryCount back-off in effect: count=" + retryCount);
				Thread.sleep(1000);
			} catch (InterruptedException ie) {}
		}
		
		return ++retryCount;
	}

	/**
	 * For each status, in order: onProgress, then a message callback when the message is
	 * non-empty, then intermediate results for listeners that accept them. A missing progress is
	 * derived when read: 1.0 if the status code maps to ANALYTIC_EXECUTION_COMPLETED, otherwise
	 * 0.0.
	 */
	private static void parseExecutionStatus(ExecutionListener executionListener,
			final ExecutionStatus... executionStatuses) {
		for (final ExecutionStatus executionStatus : executionStatuses) {
			Progress progress = null;
			if(executionStatus != null && executionStatus.getProgress() != null) {
				progress = executionStatus.getProgress();
			} else {
				// If no progress is returned, build a response based on the status
				progress = new Progress() {
					@Override
					public float getPercent() {
						return (executionStatus != null && (ApplicationCode.ANALYTIC_EXECUTION_COMPLETED == ApplicationCode.fromCode(executionStatus.getStatusCode().getCode())))
								? 1.0f : 0.0f;
					}
				};
			}

			// Always report back info message
			String message = executionStatus != null ? executionStatus.getMessage() : "";
			String code    = executionStatus != null ? executionStatus.getMessageCode() : null;	

			executionListener.onProgress(progress);

			if (message != null && message.length() > 0) {
				// Extended listeners also get the message code, which may be null.
				if(executionListener instanceof ExtendedExecutionListener) {
					//initiate call with messageCode
					((ExtendedExecutionListener) executionListener).onMessageExtended(code, message);
				} else {
					executionListener.onMessage(message);
				}
			}

			// Passes whatever intermediate results the status holds, which may be empty or null
			// depending on how the status was built.
			if(executionListener instanceof IntermediateResultsExecutionListener) {
				ExecutionResults intermediateResults = executionStatus.getIntermediateResults();
				((IntermediateResultsExecutionListener) executionListener).onIntermediateResults(intermediateResults);
			}
		}
	}

	/**
	 * Cancels through a GET and does not touch listeners; a tracked execution stops being tracked
	 * only when a canceled status arrives and drainStatuses calls onCancel.
	 */
	public void cancelExecution(String executionId) throws ApiException {
		try {
			HttpController http = client.getHttpController();
			RestResponse result = http.sendWithRetry(new Get("/analytic/execution/cancel/"+executionId,
									RemoteHelpers.headerMap(client.getLocale())));

			if (result.getCode() != HttpStatus.SC_OK) {
				// Get server message
				String message = RemoteHelpers.getResponseMsg(result);
				LocMsg msg = RemoteHelpers.getLocMsg(result);

				throw new  AnalyticApiException(msg, message, null);
			}

		} catch (ApiException e){
			throw e;
		} catch (Exception e) {
			throw new AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e);
		}
	}

	/**
	 * Deletes through send rather than sendWithRetry. It either returns true or throws, never
	 * false.
	 */
	public boolean removeHistoryItem(String executionId) throws ApiException {
		boolean success = false;
		try {
			HttpController http = client.getHttpController();
			RestResponse result = http.send(new Delete("/analytic/execution/history/"+executionId, RemoteHelpers.headerMap(client.getLocale())));
		
			if(result.getCode() != HttpStatus.SC_OK) {
				// Get server message
				String message = RemoteHelpers.getResponseMsg(result);
				LocMsg msg = RemoteHelpers.getLocMsg(result);
				throw new AnalyticApiException(msg, message, null);
			}
		}catch (ApiException e){
			throw e;
		} catch (Exception e) {
			throw new AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e);
		}	
		
		success = true;
		return success;
	}
	
	/**
	 * A query string is built only when a page is given: a question mark followed by
	 * RemoteHelpers' pagination parameters. The body must be a JSON array of objects, each holding
	 * a status member.
	 */
	private Collection<ExecutionStatus> acquireExecutionStatuses(Page page, PageResponse pageResults) {
		Collection<ExecutionStatus> statuses = new ArrayList<ExecutionStatus>();
		try {
			Map<String, String> header = RemoteHelpers.headerMap(client.getLocale());
			header.put("Content-Type", "application/json; charset=utf-8");
			
			HttpController http = client.getHttpController();

			String params = "";
			if (page != null) {
				params = "?";
				params += RemoteHelpers.generatePaginationParams(page);
			}

			RestResponse resp = http.sendWithRetry(new Get("/analytic/execution/statuses",
								header, params));

			if (resp.getCode() != HttpStatus.SC_OK) {
				// Get server message
				String message = RemoteHelpers.getResponseMsg(resp);
				LocMsg msg = RemoteHelpers.getLocMsg(resp);

				throw new AnalyticApiException(msg, message, null);
			}
		
			JSONArray obj = (JSONArray)JSON.parse(new String(resp.getContent(), "UTF-8"));
			
			for (int i=0; i < obj.size(); i++) {
				JSONObject statusObj = (JSONObject)obj.get(i);				
				statuses.add(getSingleExecutionStatus(statusObj, resp.getCode()));
			}
			// Headers are parsed in the order start, count, total, and the first one that fails
			// stops the rest; e.g. a numeric items-start with no items-count keeps start and
			// leaves count and total at -1.
			if (pageResults != null) {
				int start = -1;
				int count = -1;
				int total = -1;
				try {
					start = Integer.valueOf(resp.getHeader("items-start"));
					count = Integer.valueOf(resp.getHeader("items-count"));
					total = Integer.valueOf(resp.getHeader("items-total"));
				} catch (NumberFormatException e) {
					// Ignore
				}
				pageResults.setItemsStart(start);
				pageResults.setItemsCount(count);
				pageResults.setItemsTotal(total);
			}

			return statuses;
		}catch (ApiException e){
			throw e;
		} catch (Exception e) {
			throw new AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e);
		}	
	}
	
/**
 * Same flow as acquireExecutionStatuses against the all-statuses path. With both a page and a
 * consumer the query is the paging parameters, an ampersand, then consumer=name; with only a
 * consumer it is just consumer=name.
 */
private Collection<ExtendedExecutionStatus> acquireExtendedExecutionStatuses(String consumer, Page page, PageResponse pageResults) {
		
		Collection<ExtendedExecutionStatus> statuses = new ArrayList<ExtendedExecutionStatus>();
		try {
			Map<String, String> header = RemoteHelpers.headerMap(client.getLocale());
			header.put("Content-Type", "application/json; charset=utf-8");
			
			HttpController http = client.getHttpController();

			String params = "";
			if (page != null || consumer != null) {
				params = "?";
				if (page != null) {
					params += RemoteHelpers.generatePaginationParams(page);
					if (consumer != null)
						params += "&";
				}
				if (consumer != null) {
					params += "consumer=" + consumer;
				}
			}

			RestResponse resp = http.sendWithRetry(new Get("/analytic/execution/all/statuses",
									header, params));

			if (resp.getCode() != HttpStatus.SC_OK) {
				// Get server message
				String message = RemoteHelpers.getResponseMsg(resp);
				LocMsg msg = RemoteHelpers.getLocMsg(resp);

				throw new AnalyticApiException(msg, message, null);
			}
		
			JSONArray obj = (JSONArray)JSON.parse(new String(resp.getContent(), "UTF-8"));
			
			for (int i=0; i < obj.size(); i++) {
				JSONObject statusObj = (JSONObject)obj.get(i);				
				statuses.add(getSingleExtendedExecutionStatus(statusObj, resp.getCode()));
			}
			// Paging headers are handled as in acquireExecutionStatuses.
			if (pageResults != null) {
				int start = -1;
				int count = -1;
				int total = -1;
				try {
					start = Integer.valueOf(resp.getHeader("items-start"));
					count = Integer.valueOf(resp.getHeader("items-count"));
					total = Integer.valueOf(resp.getHeader("items-total"));
				} catch (NumberFormatException e) {
					// Ignore
				}
				pageResults.setItemsStart(start);
				pageResults.setItemsCount(count);
				pageResults.setItemsTotal(total);
			}

			return statuses;
		}catch (ApiException e){
			throw e;
		} catch (Exception e) {
			throw new AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e);
		}	
	}
	
	
	/**
	 * Converts one object holding a status member into a fixed ExecutionStatus snapshot. startTime
	 * and endTime are unboxed from Long, so both must be present as integers. When the status
	 * carries jobInfo and a JobListener is registered, separate start and end JobInfo events are
	 * sent on every call, so re-reading a status reports the job again.
	 */
	private static ExecutionStatus getSingleExecutionStatus(final JSONObject obj, final int httpCode) {
		final JSONObject status = (JSONObject)obj.get("status");
		final String code = (String)status.get("code");
		final String subCode = String.valueOf(httpCode);
		final String execId = (String)status.get("executionId");
		final String msg = (String)status.get("message");
		final String explain = (String)status.get("explain");
		final String description = (String)status.get("description");
		final String project = (String)status.get("project");
		long startTime = (Long)status.get("startTime");
		long endTime = (Long)status.get("endTime");
		final String msgCode = (String)status.get("messageCode");
		final JSONObject jobinfo = (JSONObject)status.get("jobInfo");
		if (jobinfo != null && jobListener != null) {
			final Long jobStart = (Long)jobinfo.get("startTime");
			final Long jobEnd = (Long)jobinfo.get("endTime");
			final String jobId = (String)jobinfo.get("jobId");
			final String jobUrl = (String)jobinfo.get("url");
			// A zero or absent time means that phase of the job has not been reached.
			if (jobStart != null && jobStart != 0){	
				JobInfo startJobInfo = new JobInfo();
				startJobInfo.setStartTime(jobStart);
				startJobInfo.setJobId(jobId);
				if(jobUrl != null)
					startJobInfo.setJobUrl(jobUrl);
				jobListener.onJobInfo(startJobInfo);
			}
			if (jobEnd != null && jobEnd != 0){
				JobInfo endJobInfo = new JobInfo();
				endJobInfo.setEndTime(jobEnd);
				endJobInfo.setJobId(jobId);
				if(jobUrl != null)
					endJobInfo.setJobUrl(jobUrl);
				jobListener.onJobInfo((endJobInfo));
			}
		}
		final ExecutionResults intermediateResults=resultsfromJson((JSONArray)status.get("intermediateResults"));
		// Elapsed time is end minus start only when both are positive, e.g. 1000 and 4500 give
		// 3500; otherwise it is 0.
		final long elapsedTime=startTime>0 && endTime>0 ? endTime-startTime : 0;
		StatusCode statusCode=new StatusCode() {
			@Override
			public String getCode() {
				return code;
			}

			public String getMessage() {
				return msg;
			}

			public String getSubCode() {
				return subCode;
			}

			public String explain() {
				return explain;
			}

		};
		final List<ExecutionResult> resultsList = new ArrayList<ExecutionResult>();
		JSONArray results = (JSONArray)status.get("results");
		if (results!=null) {
			for (int k=0; k<results.size(); k++) {
				final JSONObject resultObj = (JSONObject)results.get(k);
				resultsList.add(new ExecutionResult() {
					public String getLocation() {
						return (String)resultObj.get("uri");
					}
					public String getName() {
						return (String)resultObj.get("name");
					}
				});
			}
		}
		
		// percent may be any JSON number; its text form is parsed and narrowed to float, and an
		// absent percent leaves progress null, which parseExecutionStatus replaces with a derived
		// value.
		final String perc=status.get("percent")==null ? null : status.get("percent").toString();
		final Double prg=perc==null ? null : Double.parseDouble(perc);
		final Progress progress=prg==null ? null : new ProgressImpl(prg.floatValue());
		return new ExecutionStatus() {
			public long getElapsedTime() {
				return elapsedTime;
			}

			public String getExecutionId() {
				return execId;
			}

			public Progress getProgress() {
				return progress;
			}

			public StatusCode getStatusCode() {
				return statusCode;
			}

			public String getMessage() {
				return msg;
			}

			public long getStartTime() {
				return startTime;
			}

			public String getDescription() {
				return description;
			}
			
			public String getProject() {
				return project;
			}

			// Each call creates a new ExecutionResults over the same list.
			public ExecutionResults getResult() {
				return new ExecutionResults(resultsList);
			}
			
			public boolean isCanceled() {
				return ApplicationCode.ANALYTIC_EXECUTION_CANCELED == ApplicationCode.fromCode(code);
			}

			public String getMessageCode() {
				return msgCode;
			}
			
			public String toString() {
				return "ExecutionStatus[executionId="+this.getExecutionId()+", statusCode="+this.getStatusCode()+"]";
			}
			
			public ExecutionResults getIntermediateResults() {
				return intermediateResults;
			}

		};


		
	}

	/**
	 * Unlike resultsfromJson, this returns null rather than an empty collection when the array is
	 * absent.
	 */
	private static ExecutionResults getIntermediateResults(JSONArray intermediateResults)
	{
		if(intermediateResults == null)
		{
			return null;
		}
		List<ExecutionResult> rl = new ArrayList<ExecutionResult>();
		
		for(int i=0; i< intermediateResults.size(); i++)
		{
			final JSONObject obj = (JSONObject)intermediateResults.get(i);
			rl.add(new ExecutionResult() 
			{
				public String getLocation() 
				{
					return (String) obj.get("uri");
				}
				public String getName() 
				{
					return (String) obj.get("name");
				}
				
			});
			
		}
		return new ExecutionResults(rl);
	}

	/**
	 * Same parsing as getSingleExecutionStatus plus consumer and user, without jobInfo events.
	 * Result entries read uri and name with toString, so a missing key throws NullPointerException
	 * when the getter is called instead of returning null.
	 */
	private ExtendedExecutionStatus getSingleExtendedExecutionStatus(final JSONObject obj, final int httpCode) {
		final JSONObject status = (JSONObject)obj.get("status");
		final String consumerName = (String)status.get("consumer");
		final String userName = (String)status.get("user");
		final String code = (String)status.get("code");
		final String subCode = String.valueOf(httpCode);
		final String execId = (String)status.get("executionId");
		final String msg = (String)status.get("message");
		final String explain = (String)status.get("explain");
		final String description = (String)status.get("description");
		final String project = (String)status.get("project");
		long startTime = (Long)status.get("startTime");
		long endTime = (Long)status.get("endTime");
		final long elapsedTime=startTime>0 && endTime>0 ? endTime-startTime : 0;
		final String msgCode = (String)status.get("messageCode");
		final ExecutionResults intermediateResults=getIntermediateResults((JSONArray)status.get("intermediateResults"));
		StatusCode statusCode=new StatusCode() {
			@Override
			public String getCode() {
				return code;
			}

			public String getMessage() {
				return msg;
			}

			public String getSubCode() {
				return subCode;
			}

			public String explain() {
				return explain;
			}

		};
		final List<ExecutionResult> resultsList = new ArrayList<ExecutionResult>();
		JSONArray results = (JSONArray)status.get("results");
		if (results!=null) {
			for (int k=0; k<results.size(); k++) {
				final JSONObject resultObj = (JSONObject)results.get(k);
				resultsList.add(new ExecutionResult() {
					public String getLocation() {
						return resultObj.get("uri").toString();
					}
					public String getName() {
						return resultObj.get("name").toString();
					}
				});
			}
		}
		
		final String perc=status.get("percent")==null ? null : status.get("percent").toString();
		final Double prg=perc==null ? null : Double.parseDouble(perc);
		final Progress progress=prg==null ? null : new ProgressImpl(prg.floatValue());
		return new ExtendedExecutionStatus() {
			public String getConsumer() {
				return consumerName;
			}

			public String getUser() {
				return userName;
			}

			public long getElapsedTime() {
				return elapsedTime;
			}

			public String getExecutionId() {
				return execId;
			}

			public Progress getProgress() {
				return progress;
			}

			public StatusCode getStatusCode() {
				return statusCode;
			}

			public String getMessage() {
				return msg;
			}

			public long getStartTime() {
				return startTime;
			}

			public String getDescription() {
				return description;
			}
			
			public String getProject() {
				return project;
			}

			public ExecutionResults getResult() {
				return new ExecutionResults(resultsList);
			}
			
			public boolean isCanceled() {
				return ApplicationCode.ANALYTIC_EXECUTION_CANCELED == ApplicationCode.fromCode(code);
			}

			public String getMessageCode() {
				return msgCode;
			}
			
			public ExecutionResults getIntermediateResults() {
				return intermediateResults;
			}

		};
	}


	/**
	 * Convenience class for conveying paging information
	 */
	class PageResponse {
		/**
		 * Mutable holder the acquire methods fill from response headers so the public paged
		 * methods can build a PagedResult.
		 */
		private int itemsStart;
		private int itemsCount;
		private int itemsTotal;

		int getItemsStart() {
			return itemsStart;
		}

		public void setItemsStart(int itemsStart) {
			this.itemsStart = itemsStart;
		}

		int getItemsCount() {
			return itemsCount;
		}

		public void setItemsCount(int itemsCount) {
			this.itemsCount = itemsCount;
		}

		int getItemsTotal() {
			return itemsTotal;
		}

		public void setItemsTotal(int itemsTotal) {
			this.itemsTotal = itemsTotal;
		}
	}

	/**
	 * request a status listener for the execution.
	 */
	public void monitorExecution(String executionId, ExecutionListener executionListener) throws ApiException {
		
		// first execute the request for monitoring
		doMonitor(executionId);
		
		// based on the call to doMonitor, we now should be listening for the completion of the execution
		// similar to submitExecution, start listening loop
		listenForExecutions(false, this.client);

		// record listener for the received execution, once we get the result
		// the ExecutionListener.onSuccess or ExecutionListener.onError() will get
		// called and this will allow translation of the result to be handled
		// in the application layer.
		listeners.put(executionId, executionListener);
		// Order: the server is asked to monitor first, then the listening thread is started or
		// joined, then the listener is registered, and this drain delivers any statuses already
		// queued for the id.
		drainStatuses(this.client);
	}

	/**
	 * Asks the server to monitor one execution, and turns a non-200 reply or any other failure
	 * into an AnalyticApiException. Called by monitorExecution and from the listening loop after a
	 * timed-out round.
	 */
	private void doMonitor(String executionId) throws ApiException
	{
		try {
			HttpController http = client.getHttpController();
			if (log.isEnabledFor(Level.DEBUG)) log.debug("doMonitor() request: /analytic/execution/monitor/"+executionId+"for session: "+this.client.getRequestToken()+"for consumer "+this.client.getConsumerName());
			
			RestResponse result = http.sendWithRetry(new Get("/analytic/execution/monitor/"+executionId, RemoteHelpers.headerMap(client.getLocale())));

			// Make sure that the code is successful.
			if(result.getCode() != HttpStatus.SC_OK)
			{
				// Get server message
				String message = RemoteHelpers.getResponseMsg(result);
				LocMsg msg = RemoteHelpers.getLocMsg(result);
				if (log.isEnabledFor(Level.DEBUG)) log.debug("doMonitor() HttpStatus not good " +message+"executionID = "+executionId+"for session: "+this.client.getRequestToken()+"for consumer "+this.client.getConsumerName()+", HttpStatus="+result.getCode());
				throw new AnalyticApiException(msg, message, null);
			}
		} catch (ApiException e){
			throw e;
		} catch (Exception e) {
			if (log.isEnabledFor(Level.DEBUG)) log.debug("doMonitor() exception " + e +"executionID = "+executionId);
			throw new AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e);
		}
	}
	
	/**
	 * Returns a channel over the records the server sends back for the input. Batches are sent
	 * lazily as the channel is read, so the input iterator is consumed while the caller iterates.
	 */
	@Override
	public RecordChannelSpec feedRealTimeData(String executionId,
			Iterator<Record> iterator) throws ApiException {
		try {
			
			FeedDataOutputIterator feeder = new FeedDataOutputIterator(client, executionId, iterator);
			// Sends batches until one yields output, so the data model is known before the channel
			// is handed out.
			feeder.hasNext();	// Ensure the first batch has been returned
			return toRecordChannelSpec(feeder);
			
		} catch (ApiException e){
			throw e;
		} catch (Exception e) {
			throw new AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e);
		}
	}

	/**
	 * Iterator of iterators of records. Each batch of input records is sent to
	 * the server and the records returned for it are iterated by the next item.
	 */
	private static class FeedDataOutputIterator implements Iterator<JsonRecordIterator> {
		/**
		 * True when item holds a batch that next has not yet returned.
		 */
		private volatile boolean hasItem=false;
		private JsonRecordIterator item=null;
    	private String executionId;
    	private Iterator<Record> inputIterator;
    	/**
    	 * XML data model from the latest reply that carried records; empty until one arrives.
    	 */
    	private String dataModel="";
    	private RemoteClient client;
    	
    	// Approximate size of each batch of records sent to the server (4 MB)
    	private final int APPROX_BATCH_SIZE=4*1024*1024;

		public FeedDataOutputIterator(RemoteClient client, String executionId, Iterator<Record> iterator) {
    		this.executionId=executionId;
    		this.inputIterator=iterator;
    		this.client=client;
    	}
    	
		/**
		 * Fetches at most once per item; repeated calls return the cached answer.
		 */
		public boolean hasNext() {
			if (!hasItem)
    			hasItem=fetchNext();

			return hasItem;
		}

		/**
		 * Without a prior hasNext this fetches directly; when no batch with output remains it
		 * returns null rather than throwing.
		 */
		public JsonRecordIterator next() {
			if (!hasItem)
				fetchNext();
			hasItem=false;
			return item;
		}

		/**
		 * Sends input batches of roughly 4 MB until one reply carries both a data model and
		 * records or the input runs out. A reply lacking either is skipped and the next batch is
		 * sent.
		 */
		private boolean fetchNext() {
			item=null;
			try {
				while(item==null && ((Iterator)inputIterator).hasNext()) {
		        	String json=recordsToJson(inputIterator, APPROX_BATCH_SIZE);
					InputStream is = new ByteArrayInputStream(json.getBytes("UTF-8"));
					InputStream content = new BufferedInputStream(is);
					
			        Map<String, String> header = RemoteHelpers.headerMap(client.getLocale());
			        header.put("Content-Type", "application/json; charset=utf-8");
			        HttpController http = client.getHttpController();

			        RestResponse result = http.send(new Put("/analytic/execution/feeddata/" + executionId,
			        							header,
			        							content));

					if (result.getCode() != HttpStatus.SC_OK) {
						// Get server message
						String message = RemoteHelpers.getResponseMsg(result);
						LocMsg msg = RemoteHelpers.getLocMsg(result);

						throw new AnalyticApiException(msg, message, null);
					}

					String dm=RemoteHelpers.getDataModel(result);
					String datarecords=RemoteHelpers.getDataRecords(result);

					if (dm!=null && datarecords!=null) {
						StringReader reader = new StringReader (datarecords);
						item=new JsonRecordIterator(reader);

						this.dataModel=dm;
					}
		        }
			} catch (ApiException e){
				throw e;
			} catch (Exception e) {
				throw new AnalyticApiException(ApplicationCode.UNKNOWN_ERROR, e);
			}
			
			return item!=null;
		}

		public String getDataModel() {
			return dataModel;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
    }
	
	/**
	 * JSON writer that keeps an approximate count of the characters written.
	 */
	public static class ApproxCountedJsonWriter extends JsonWriter {
		/**
		 * Compact mode is passed through to JsonWriter; this subclass only adds a running
		 * character count.
		 */
		public ApproxCountedJsonWriter(boolean compact) {
			super(compact);
		}

		/**
		 * Counts the characters of values only, not brackets, commas or quotes; a null adds 4.
		 */
		long count=0;
		
		public JsonWriter value(String value) {
			super.value(value);
			count+= (value==null ? 4 : value.length());
			return this;
		}
		
		public JsonWriter value(Object value) {
			super.value(value);
			count+= (value==null ? 4 : value.toString().length());
			return this;
		}

		public JsonWriter value(double value) {
			super.value(value);
			// Uses the Java text form, e.g. 3.5 adds 3.
			count+= (""+value).length();
			return this;
		}

		public JsonWriter value(long value) {
			super.value(value);
			count+= (""+value).length();
			return this;
		}
		
		public long getCount() {
			return count;
		}

		
	}
	
	/**
	 * Maximally compact version of json writer, limit how many records we pass
	 */
	public static String recordsToJson(Iterator<Record> iterator, long approxBatchSize) {
		// Writes records as an array of arrays, one inner array per record in field order. It
		// stops after the record that pushes the count past approxBatchSize, e.g. with a limit of
		// 10 and records counting 6 each, the second record brings the count to 12 and ends the
		// batch at two records; the rest stay in the iterator.
		ApproxCountedJsonWriter json=new ApproxCountedJsonWriter(true);
		json.openArray();

		while (iterator.hasNext()) {
			Record r=iterator.next();
			json.openArray();							// row
			for (int i=0; i<r.getNumFields(); i++) {
				valueToJson(json, r.getField(i));
			}
			json.closeArray();

			if(json.getCount()>approxBatchSize)
				break;
		}

		json.closeArray();
		
		return json.toString();
	}
	
	/**
	 * Flattens the sequence of batch iterators into one record stream with zero reported progress.
	 */
	private RecordChannelSpec toRecordChannelSpec (final FeedDataOutputIterator jsonRecordIterators) {
		return new RecordChannelSpec() {
			@Override
			public String getName() {
				return "Real time response";
			}

			@Override
			public RecordIteratorSpec getRecordIterator() {
				return new RecordIteratorSpec() {
					private JsonRecordIterator currentIt=null;
					public boolean hasNext() {
						// hasNext advances through batches, skipping empty ones by recursion,
						// until one has a record or no batch remains.
						if(currentIt==null) {
							if(!jsonRecordIterators.hasNext())
								return false;
							currentIt=jsonRecordIterators.next();
						}
						if(currentIt.hasNext())
							return true;
						
						currentIt=jsonRecordIterators.hasNext() ? jsonRecordIterators.next() : null;
						return hasNext();
					}
					
					@Override
					public Record next() {
						// next throws NoSuchElementException once every batch is exhausted.
						if(hasNext())
							return currentIt.next();
						throw new NoSuchElementException();
					}
					
					@Override
					public void remove() {
					}
					
					@Override
					public float getProgress() {
						return 0;
					}
				};
			}

			@Override
			public DataModel getDataModel() {
		        // Parses the data model of the latest batch fetched, which may be ahead of the
		        // record being read; DTD support and external entities are turned off on the
		        // factory, and a parse failure returns null.
		        DataModel datamodel = new DataModel();
		        try {
					XMLInputFactory factory = XMLInputFactory.newInstance();
					factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
					factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
					XMLStreamReader xmlReader = factory.createXMLStreamReader(new StringReader(jsonRecordIterators.getDataModel()));
					datamodel.read(xmlReader);
					
					return datamodel;
				} catch (XMLStreamException e) {
					return null;
				}
			}
		};
	}
	/**
	 * Nulls become JSON null; dates, times and timestamps are written as their real value like
	 * REAL; lists recurse into nested arrays; any other type is logged and writes nothing.
	 */
	private static void valueToJson(JsonWriter json,
			DataVal field) {

		if (field==null || field.isNull()) {
			json.value((Object)null);
			return;
		}
		
		switch(field.getDataType()) {
		case REAL:
		case DATE:
		case TIME:
		case TIMESTAMP:
			json.value(((RealVal)field).getVal());
			break;
		case INT:
			json.value(((IntVal)field).getVal());
			break;
		case STRING:
			json.value(((StringVal)field).getVal());
			break;
		case LIST:
		    json.openArray();
			for (DataVal d: ((ListVal)field)) {
				valueToJson(json, d);
			}
			json.closeArray();
			break;
		default:
			// Should never happen
			if(log.isEnabledFor(Level.WARN)) log.warn("Unknown value to be turned into JSON: "+field);
		}
	}
	
	@Override
	public String getASLFromFile(String path) throws ApiException{
		
	 return null;
	}
	/**
	 * Return an iterator over a single record iterator
	 * @param datamodel_xml
	 * @param jsonRecordIterator
	 * @return
	 */
	private RecordChannelSpec toRecordChannelSpec (final String datamodel_xml, final JsonRecordIterator jsonRecordIterator) {
		// Wraps a single record iterator and a fixed data model XML string; next delegates
		// directly without checking hasNext first.
		return new RecordChannelSpec() {
			@Override
			public String getName() {
				return "Real time response";
			}

			@Override
			public RecordIteratorSpec getRecordIterator() {
				return new RecordIteratorSpec() {
					@Override
					public boolean hasNext() {
						return jsonRecordIterator.hasNext();
					}
					
					@Override
					public Record next() {
						return jsonRecordIterator.next();
					}
					
					@Override
					public void remove() {
					}
					
					@Override
					public float getProgress() {
						return 0;
					}
				};
			}

			@Override
			public DataModel getDataModel() {
		        // Parsed with the same factory settings as the batch version, returning null on a
		        // parse failure.
		        DataModel datamodel = new DataModel();
		        try {
					XMLInputFactory factory = XMLInputFactory.newInstance();
					factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
					factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
					XMLStreamReader xmlReader = factory.createXMLStreamReader(new StringReader(datamodel_xml));
					datamodel.read(xmlReader);
					
					return datamodel;
				} catch (XMLStreamException e) {
					return null;
				}
			}
		};

	}
}
