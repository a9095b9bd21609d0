/*
 * Runs an ASL script on a worker process obtained from a daemon, rather than in this process. run
 * asks the daemon for a worker; when one is granted, launch opens a socket to it, submits the job
 * and turns each reply (progress, messages, records, completion, failure, cancel) into calls on
 * the tracker. A terminal reply releases the worker back to the daemon. The worker's host, port
 * and remote execution id are kept in fields, so cancel and notifyRealTimeData can open their own
 * connections to the same job later. setContinuation must be called before run, because both the
 * refused-worker path and the end of launch pass the failure, or null, to that callback.
 */
package com.qualara.ae.orchestrator.commands.impl;

import com.qualara.ae.client.exception.LocalizedLocMsg;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.orchestrator.commands.StartAslExecution;
import com.qualara.ae.orchestrator.commands.def.ContinuationEnginePassing;
import com.qualara.ae.orchestrator.commands.def.RealTimeDataProvider;
import com.qualara.ae.orchestrator.utils.DaemonIO;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.executionshellprotocol.daemon.AcquireWorker;
import com.qualara.executionshellprotocol.daemon.ReleaseWorker;
import com.qualara.executionshellprotocol.daemon.WorkerConnection;
import com.qualara.executionshellprotocol.job.Cancel;
import com.qualara.executionshellprotocol.job.FeedData;
import com.qualara.executionshellprotocol.job.Submit;
import com.qualara.utilities.config.ConfigScope;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.message.MessageIO;
import com.qualara.utilities.message.impl.SocketIO;
import com.qualara.utilities.path.Path;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Level;

/**
 * Command for running ASL script in an out-of-process AEx worker.
 * The ASL is sent to the worker for execution and monitored locally until completion.
 */
public class OutOfProcessAslExecution extends StartAslExecution implements ContinuationEnginePassing,RealTimeDataProvider
{

	/**
	 * The builder fills the inherited field f with a bare instance, and build copies its settings
	 * into a fresh command through the copy constructor.
	 */
	public static class Builder extends StartAslExecution.Builder 
	{

		public Builder()
		{
			f = new OutOfProcessAslExecution();
		}
		@Override
		public OutOfProcessAslExecution build()
		{
			return new OutOfProcessAslExecution(f);
		}		
	}	

	/**
	 * Private, so within this class it is used only by Builder to hold settings before build.
	 */
	private OutOfProcessAslExecution()
	{
	}
	    
	public OutOfProcessAslExecution(String asl, Path contextPath, Locale locale)
	{
		super(asl, contextPath, locale);
	}
	
	/**
	 * Copies the settings of an existing command; Builder.build relies on it.
	 */
	public OutOfProcessAslExecution(StartAslExecution f)
	{
		super(f);
	}

	/**
	 * Do nothing. Delay preparation to runtime, in an asynchronous way.
	 */
    @Override
    public void prepare()
    {
    	// intentionally kept empty 
    }

    /**
     * Set by launch once a worker is granted; a null host tells cancel and notifyRealTimeData that
     * there is no worker to contact yet.
     */
    private String workerHost;
    private int workerPort;
    /**
     * Id the worker gives the job in its STARTED reply; cancel and FeedData address the job by it,
     * so it stays null until that reply arrives.
     */
    private String remoteExecutionId;
    /**
     * Receives null on success or the failure; called from connect when no worker is granted and
     * at the end of launch.
     */
    private Function1Unit<Throwable> continuation;

    // requests a worker from the daemon and launches the execution on it once one is available
    private void connect(final ExecutionTracker tracker)
    {
   		MessageIO daemonIO = new DaemonIO();
   		final String eid = executionInfo.getExecutionId();
   		if (log.isEnabledFor(Level.DEBUG))
   			log.debug("Requesting worker for " + eid);
   		// The request carries the user, the local execution id and the privileged flag from
   		// CommandBase; the daemon's reply is handled in the callback below.
   		new AcquireWorker(executionInfo.getUser(), executionInfo.getExecutionId(), privileged).send(daemonIO, 
   				new Function1Unit<AcquireWorker.AcquireResponse>()
   		{
   			@Override
   			public void apply(AcquireWorker.AcquireResponse resp)
   			{
   				// Only an AvailableResponse carries a worker; any other reply ends the execution
   				// at once with a LocException to the continuation, and nothing is released because
   				// no worker was granted.
   				if (resp instanceof AcquireWorker.AvailableResponse)
   				{
   					AcquireWorker.AvailableResponse r = (AcquireWorker.AvailableResponse) resp;
   					launch(r, tracker);
   				}
   				else
   				{
   					if (log.isEnabledFor(Level.ERROR))
   						log.error("Could not get worker for " + eid + " due to " + resp);
   					continuation.apply(new LocException(ApplicationCode.ANALYTIC_CANNOT_SUBMIT_EXECUTION, "Cannot obtain AE worker : " + resp));
   				}
   			}
   		});
    }

	private void launch(final AcquireWorker.AvailableResponse r, final ExecutionTracker tracker)
	{
		// A one-element array lets the anonymous reply handler record a failure that the enclosing
		// finally block later passes to the continuation; a local variable could not be assigned
		// from inside the callback.
		final Throwable failure[] = {null};
		{
		
			SocketIO socketIO = null;
			final WorkerConnection wkid = r.getWorkerConnection();
			final String workerId = r.getId();
			try
			{
				// Stored before the socket is opened, so a later cancel or data feed targets this
				// worker even when the submit fails.
				workerHost = wkid.getHost();
				workerPort = wkid.getPort();
					
				if (log.isEnabledFor(Level.DEBUG))
					log.debug("[" + workerId + "] Got worker for " + executionInfo.getExecutionId());
				
				socketIO = new SocketIO(wkid.getHost(), wkid.getPort());
				socketIO.connect();
				
				final String eid = executionInfo.getExecutionId();
				if (log.isEnabledFor(Level.DEBUG))
					log.debug("[" + workerId + "] Starting remote the execution " + eid);
				// The job state is filled in an instance initializer of the anonymous subclass:
				// the ASL, user, context path as a string (null if none), project, locale text,
				// execution id as root id, core-dump flag and the current ConfigScope properties.
				new Submit(new Submit.JobState() {
					{
						ExecutionInfo ei = executionInfo;
						asl = OutOfProcessAslExecution.this.asl;
						user = ei.getUser();
						Path cp = ei.getContextPath();
						contextPath = cp != null ? cp.asString() : null;
						projectName = ei.getProjectName();
						locale = ei.getLocale().toString();
						rootExecutionId = ei.getExecutionId();
						coreDump = OutOfProcessAslExecution.this.coreDump();
						contextConfig = (Properties) ConfigScope.REF.getValue();
						// Kerberos is flagged whenever the user carries a security subject.
						kerberos = user.getSubject() != null;
						
						// The data model XML is sent only when application data is attached to
						// this command.
						if (OutOfProcessAslExecution.this.applicationData != null) {
							DataModel dataModel = OutOfProcessAslExecution.this.applicationData.getRecordChannel().getDataModel();
							dataModelXml = dataModel.toXmlString();
						}
					}
				}).send(socketIO, new Function1Unit<Submit.SubmitJobResponse>()
				{
					@Override
					public void apply(Submit.SubmitJobResponse reply)
					{
						// done marks a terminal reply; jobStatus stays SUCCEEDED unless the FAILED
						// case changes it, so COMPLETED and CANCELED both release the worker as
						// succeeded.
						final Submit.ResponseType responseType = reply.getResponseType();
						boolean done = false;
						ReleaseWorker.WorkerJobStatus jobStatus = ReleaseWorker.WorkerJobStatus.SUCCEEDED;
						try
						{
							switch(responseType)
							{
								case FAILED: {
									if (log.isEnabledFor(Level.ERROR))
										log.error("[" + workerId + "] Local execution " + eid + " failed");
									final Submit.JobFailedResponse r = (Submit.JobFailedResponse) reply;
									done = true;
									jobStatus = ReleaseWorker.WorkerJobStatus.FAILED;
									// The worker's code and sub-code are mapped to a message id;
									// the failure is only stored here and reaches the continuation
									// after send returns.
									failure[0] =  new LocException(new LocalizedLocMsg(LocalizedLocMsg.getLocMsgId(r.getCode(), r.getSubCode()), r.getMessage(), new Object[]{}), r.getExplain());
									break;
								}

								case STARTED: {
									final Submit.JobStartedResponse s = (Submit.JobStartedResponse) reply;
									// Needed by cancel and notifyRealTimeData, which cannot
									// address the job before this reply.
									remoteExecutionId = s.getExecutionId();
									break;
								}
									
								case PROGRESS: { 
									final Submit.JobProgressResponse p = (Submit.JobProgressResponse) reply;
									// Copied to a final local so the anonymous ExecutionProgress
									// can return it.
									final float percent = p.getProgress();
									tracker.notifyProgress(new ExecutionProgress()
									{
										@Override
										public float getPercent()
										{
											return percent;
										}
									});
									break;
								}
									
								case MESSAGE: { 
									final Submit.JobMessageResponse m = (Submit.JobMessageResponse) reply;
									tracker.notifyMessage(new LocalizedLocMsg(m.getMessage(), m.getText(), new Object[]{}));
									break;
								}
									
								case COMPLETED:
											
									if (log.isEnabledFor(Level.INFO))
										log.info("[" + workerId + "] Local execution " + eid + " completed OK.");
									final Submit.JobCompletedResponse c = (Submit.JobCompletedResponse) reply;
									List<LocInfo> res = new ArrayList<LocInfo>();
									// Each location string from the worker becomes a file
									// location; for example, two paths give ExecutionResults with
									// two FileLocInfo entries.
									for (String l : c.getLocations())
										res.add(new FileLocInfo(new Path(l)));
									tracker.notifyCompleted(new ExecutionResults(res));
									done = true;
									break;
								case CANCELED:
									if (log.isEnabledFor(Level.INFO))
										log.info("[" + workerId + "] Local execution " + eid + " Canceled OK.");
									done = true;
									break;
								// Records streamed during the job go to recordListener with their
								// id and channel name; without a listener each one is logged and
								// dropped.
								case RECORD:
		                            final Submit.RecordResponse recResp = (Submit.RecordResponse) reply;
		                            if (recordListener != null) {
		                                final Record rec = recResp.getRecord();
		                                recordListener.onRecord(recResp.getId(), recResp.getChannelName(), rec);
		                            } else if (log.isEnabledFor(Level.ERROR)) {
		                                log.error("[" + workerId + "] Fail to notify record, no listener is available " + recResp); 
		                            }
									break;
								// Other reply types are ignored and do not end the job.
								default:
									break;
							}
						}
						finally
						{
							// Releasing in finally frees the worker after a terminal reply even if
							// notifying the tracker throws.
							if (done)
							{
								if (log.isEnabledFor(Level.DEBUG))
									log.debug("[" + workerId + "] Release worker for execution " + eid);
								releaseWorker(workerId, jobStatus);
							}
						}


					}
				});	
			}
			catch (final RuntimeException ex) {
				// A runtime failure while connecting or submitting releases the worker as FAILED
				// and becomes the failure passed on below.
				if (log.isEnabledFor(Level.ERROR))
					log.error("[" + (workerId == null ? "?" : workerId) + "] Failed running OOP ASL ", ex);
				releaseWorker(workerId, ReleaseWorker.WorkerJobStatus.FAILED);
				failure[0] = ex; 
			}
			finally
			{
				if (log.isEnabledFor(Level.DEBUG))
					log.debug("Closing connection for execution " + executionInfo.getExecutionId());
				// On every path through launch the socket is closed and then the continuation is
				// called, with null when no failure was recorded.
				IOUtils.close(socketIO);
				continuation.apply(failure[0]);
			} 
		}
	}

    /**
     * Send the ASL to the endpoint for execution and monitor completion.
     * 
     * @param tracker Receives progress, messages and results of the execution.
     */
    @Override
    public void run(ExecutionTracker tracker)
    {
        // Preparation happens here instead of in prepare: the worker request is sent, and the rest
        // proceeds in the daemon's reply handler.
        connect(tracker);
    }
        
    @SuppressWarnings("unchecked")
	private void releaseWorker(final String workerId, final ReleaseWorker.WorkerJobStatus status)
    {
    	if (log.isEnabledFor(Level.INFO))
    		log.info("[" + workerId + "] Releasing worker");
    	// Release goes through the daemon, not the worker socket, and its reply is only logged.
    	MessageIO localIO = new DaemonIO();
    	new ReleaseWorker(workerId, status).send(localIO, new Function1Unit<ReleaseWorker.WorkerResponse>() {

			@Override
			public void apply(ReleaseWorker.WorkerResponse resp)
			{
				if (log.isEnabledFor(Level.DEBUG))
					log.debug("[" + workerId + "] Release worker response " + resp);
			}
    		
		});
    }
    
    /**
     * Send a cancelation message to the running execution.
     * This method is synchronous.
     */
    public void cancel()
    {
        // Without a worker host nothing has been launched, so cancel returns without contacting
        // anyone.
        if (workerHost != null)
        {
        	SocketIO m = null;
        	try
        	{
        		m = new SocketIO(workerHost, workerPort);
        		m.connect();
        		new Cancel(executionInfo.getUser(), remoteExecutionId).send(m, new Function1Unit<Cancel.CancelJobResponse>()
        		{
    				@Override
    				public void apply(Cancel.CancelJobResponse resp)
    				{
    					// Any reply other than CANCELED is thrown as a LocException from the
    					// callback; finally still closes the socket.
    					if (resp != Cancel.CancelJobResponse.CANCELED)
    						throw new LocException(ApplicationCode.ANALYTIC_CANNOT_CANCEL_EXECUTION);
    				}
        		});
        	}
        	finally
        	{
        		IOUtils.close(m);
        	}
        }
    }
    
    @Override
    public RecordChannel notifyRealTimeData(Iterator<Record> inputRecords) {
			
			// Collects records returned by the worker; stays empty when no worker has been
			// assigned.
			final List<Record> inputRecordList = new LinkedList<Record>();
            
			if (workerHost != null)
	        {
	        	SocketIO m = null;
	        	try
	        	{
	        		m = new SocketIO(workerHost, workerPort);
	        		m.connect();
	        		
	        		if (log.isEnabledFor(Level.DEBUG))
	        			log.debug("Send FeedData to "+ workerHost + ":" + workerPort);
	        		
	        		// Input records go to the running job under its remote id; each RECORD reply
	        		// adds one output record to the list, and other reply types are only logged.
	        		new FeedData(executionInfo.getUser(), remoteExecutionId, inputRecords).send(m, new Function1Unit<FeedData.FeedDataResponse>()
	        		{

	    				@Override
	    				public void apply(FeedData.FeedDataResponse resp)
	    				{
	    					if (log.isEnabledFor(Level.DEBUG))
	    						log.debug("Got worker response: " + resp);
	    					
	    					FeedData.ResponseType responseType = resp.getResponseType();
	    					if (responseType == FeedData.ResponseType.RECORD) {
	    						FeedData.RecordResponse recResp = (FeedData.RecordResponse) resp;
	    						inputRecordList.add(recResp.getRecord());
	    					}
	    					
	    				}
	    				
	        		});
	        		
	        	}
	        	finally
	        	{
	        		IOUtils.close(m);
	        	}
	        }
			
			if (log.isEnabledFor(Level.DEBUG))
				log.debug("Retrieved " + inputRecordList.size() + " records");
			
			// The channel is built over the list after the exchange has ended, so it serves a
			// fixed set of records named out, with no data model and a progress of 0.
			RecordChannel recordChannel = new RecordChannel() {
				
				@Override
				public RecordIterator getRecordIterator() {
					
					RecordIterator recordIterator = new RecordIterator() {
						
						Iterator<Record> it = inputRecordList.iterator();
						
						@Override
						public boolean hasNext()
						{
							return it.hasNext();
						}
						
						@Override
						public Record next()
						{
							return it.next();
						}
						
						@Override
						public float getProgress()
						{
							return 0;
						}
					};
					
					return recordIterator;
				}
				
				@Override
				public DataModel getDataModel() {
					return null;
				}
				
				@Override
				public String getName() {
					return "out";
				}
			};
			
			return recordChannel;
	}
    
    /**
     * Set the callback invoked when the execution ends, with the failure or null.
     * 
     * @param continuation Continuation callback
     */
    @Override
    public void setContinuation(Function1Unit<Throwable> continuation)
    {
        this.continuation = continuation;
    }

}
