/*
 * Fetches part of a file through a worker process: run asks the local daemon for a worker, and
 * launch opens a socket to that worker and sends a GetFileContent request. Each reply is
 * dispatched by its type: chunks go to the listener, and a final reply releases the worker. Both
 * setExecutionInfo and setContinuation must be called before run, because connect and launch read
 * executionInfo and each path ends by applying the continuation, where null means no failure was
 * recorded. The worker is released by a separate daemon message whose reply is only logged.
 */
package com.qualara.ae.localclient.commands;

import com.qualara.ae.client.exception.LocalizedLocMsg;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.orchestrator.commands.def.CommandBase;
import com.qualara.ae.orchestrator.commands.def.ContinuationEnginePassing;
import com.qualara.ae.orchestrator.commands.def.EngineCommand;
import com.qualara.ae.orchestrator.commands.def.ExecutionAwareCommand;
import com.qualara.ae.orchestrator.utils.DaemonIO;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.executionshellprotocol.daemon.AcquireWorker;
import com.qualara.executionshellprotocol.daemon.AcquireWorker.AcquireResponse;
import com.qualara.executionshellprotocol.daemon.AcquireWorker.AvailableResponse;
import com.qualara.executionshellprotocol.daemon.ReleaseWorker;
import com.qualara.executionshellprotocol.daemon.ReleaseWorker.WorkerJobStatus;
import com.qualara.executionshellprotocol.daemon.ReleaseWorker.WorkerResponse;
import com.qualara.executionshellprotocol.daemon.WorkerConnection;
import com.qualara.executionshellprotocol.job.GetFileContent;
import com.qualara.executionshellprotocol.job.GetFileContent.ContentResponse;
import com.qualara.executionshellprotocol.job.GetFileContent.FileContentResponse;
import com.qualara.executionshellprotocol.job.GetFileContent.ResponseType;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.message.MessageIO;
import com.qualara.utilities.message.impl.SocketIO;
import com.qualara.utilities.path.Path;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Represents an execution that requests the content of a file from an AE worker
 * and passes the received chunks to a listener.
 *
 */
public class GetFileContentExecution extends CommandBase implements
		EngineCommand, ContinuationEnginePassing, ExecutionAwareCommand {

	private final static Logger log = Logger.getLogger(GetFileContentExecution.class);

	protected ExecutionInfo executionInfo;
	/**
	 * May be null, in which case chunks are received and then dropped.
	 */
	protected FileContentListener fileContentListener;
	
	/**
	 * Applied at the end of connect's failure branch or in launch's finally block; its argument is
	 * the recorded failure, or null.
	 */
	private Function1Unit<Throwable> continuation;

	
	/**
	 * These request parameters are copied unchanged into the GetFileContent message; this class
	 * neither checks nor interprets them.
	 */
	private Path fullPath;
	private String compressType;
	private long offset;
	private long length;
	
	
	public GetFileContentExecution(Path fullPath, String compressType, long offset, long length, FileContentListener fileContentListener) {
		this.fullPath = fullPath;
		this.compressType = compressType;
		this.offset = offset;
		this.length = length;
		this.fileContentListener = fileContentListener;
	}


	/**
	 * Does nothing, so calling cancel leaves the worker request running; a CANCELED reply from the
	 * worker is still handled in launch.
	 */
	@Override
	public void cancel() {
		
	}

	@Override
	public boolean isAsynchronous() {
		// Completion is reported through the continuation, not by run returning.
		return true;
	}

	
	private void connect(final ExecutionTracker tracker) {

		final MessageIO daemonIO = new DaemonIO();
		final String eid = executionInfo.getExecutionId();

		if (log.isEnabledFor(Level.DEBUG))
			log.debug("Requesting worker for " + eid);

		// The privileged flag is not set in this class. Only an AvailableResponse leads on to
		// launch; any other reply is logged and becomes an ANALYTIC_CANNOT_SUBMIT_EXECUTION
		// failure whose text includes that reply.
		new AcquireWorker(executionInfo.getUser(),
				executionInfo.getExecutionId(), privileged)
				.send(daemonIO,
						new Function1Unit<AcquireResponse>() {
							public void apply(AcquireResponse resp) {
								if (resp instanceof AvailableResponse) {
									AvailableResponse r = (AvailableResponse) resp;
									launch(r, tracker);
								} else {
									if (log.isEnabledFor(Level.ERROR)) {
										log.error("Could not get worker for "
												+ eid + " due to " + resp);
									}
									continuation.apply(new LocException(
											ApplicationCode.ANALYTIC_CANNOT_SUBMIT_EXECUTION,
											new Object[] { "Cannot obtain AE worker : " + resp }));
								}
							}
						});
	}

	private void launch(final AvailableResponse r,
			final ExecutionTracker tracker) {
		SocketIO io = null;
		// A one-element array lets the anonymous reply handler record an error that the finally
		// block below reads; a captured local could not be reassigned from inside the handler.
		final Throwable[] failure = new Throwable[] { null };
		final WorkerConnection wkid = r.getWorkerConnection();
		final String workerId = r.getId();

		try {
			if (log.isEnabledFor(Level.DEBUG))
				log.debug("[" + workerId + "] Got worker for "
						+ executionInfo.getExecutionId());

			io = new SocketIO(wkid.getHost(), wkid.getPort());
			io.connect();
			final String eid = executionInfo.getExecutionId();
			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug("[" + workerId + "] Starting remote the execution "
						+ eid);
			}

			new GetFileContent(executionInfo.getUser(),
					eid, fullPath, compressType, offset, length)
			.send(io,
					new Function1Unit<FileContentResponse>() {
						@Override
						public void apply(
								FileContentResponse resp) {
							final ResponseType responseType = resp
									.getResponseType();
							// done marks a final reply, and only then does the finally below
							// release the worker, so FILECHUNK replies keep the worker held.
							boolean done = false;
							WorkerJobStatus jobStatus = ReleaseWorker.WorkerJobStatus.SUCCEEDED;
							// Never filled, so COMPLETED reports an ExecutionResults with an empty
							// list.
							List<LocInfo> res = new ArrayList<LocInfo>(); 
							try {
								switch (responseType) {
								case FAILED:
									if (log.isEnabledFor(Level.ERROR)) {
										log.error("[" + workerId
												+ "] Local execution " + eid
												+ " failed");
									}
									GetFileContent.ContentFailedResponse r = (GetFileContent.ContentFailedResponse) resp;

									done = true;
									jobStatus = ReleaseWorker.WorkerJobStatus.FAILED;
									// The worker's code and subcode select the message id, its
									// message is the text and explain is attached; launch's
									// finally passes this to the continuation.
									failure[0] = new LocException(
											new LocalizedLocMsg(
													LocalizedLocMsg.getLocMsgId(r.getCode(),
															r.getSubCode()),
															r.getMessage(), new Object[0]), r.getExplain());
									break;

								case COMPLETED:
									// If this throws IOException, done is still false, so the
									// worker is released once, by the catch block, rather than
									// twice.
									tracker.notifyCompleted(new ExecutionResults(
											res));
									done = true;
									break;
								// No failure is recorded here, so the continuation later receives
								// null.
								case CANCELED:
									if (log.isEnabledFor(Level.INFO)) {
										log.info("[" + workerId
												+ "] Local execution "
												+ eid + " Canceled OK.");
									}
									done = true;
									break;
								case FILECHUNK:
									

									// Each chunk is forwarded as soon as its reply is handled, in
									// the order the replies arrive.
									GetFileContent.ContentResponse recResp = (ContentResponse)resp;
									
									// send chunk to listener
									if (fileContentListener != null) {
										fileContentListener.onFileContent(recResp.getFileChunk());
									}

									break;
								default:
									break;
								}
							} catch (IOException e) {
								if (log.isEnabledFor(Level.ERROR)) {
									log.error(
											"["
													+ (workerId == null ? "?"
															: workerId)
																	+ "] Failed running OOP ASL ",
											e);
								}
								releaseWorker(workerId,
										ReleaseWorker.WorkerJobStatus.FAILED);
								// launch's finally block hands the failure to the continuation.
								failure[0] = e;
								// The finally block still runs after this return, but done is
								// false on this path, which prevents a second release.
								return;
							} finally {
								if (done) {
									if (log.isEnabledFor(Level.DEBUG)) {
										log.debug("["
												+ workerId
												+ "] Release worker for execution "
												+ eid);
									}
									releaseWorker(workerId, jobStatus);
								}
							}

						}
					});

		} catch (final RuntimeException ex) {
			if (log.isEnabledFor(Level.ERROR)) {
				log.error("[" + (workerId == null ? "?" : workerId)
						+ "] Failed running OOP ASL ", ex);

			}
			releaseWorker(workerId, ReleaseWorker.WorkerJobStatus.FAILED);
			failure[0] = ex;
		} finally {
			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug("Closing connection for execution "
						+ executionInfo.getExecutionId());
			}
			// The socket is closed before the continuation runs, so the continuation always sees
			// the connection already closed.
			IOUtils.close(new Closeable[] { io });
			continuation.apply(failure[0]);
		}
	}

	/**
	 * Sends a ReleaseWorker message on a new DaemonIO; the reply is only logged, so a failed
	 * release never reaches the continuation.
	 */
	private void releaseWorker(final String workerId, final WorkerJobStatus status) {
		if (log.isEnabledFor(Level.INFO)) {
			log.info("[" + workerId + "] Releasing worker");
		}
		final MessageIO localIO = new DaemonIO();
		new ReleaseWorker(workerId, status).send(localIO,
				new Function1Unit<WorkerResponse>() {

					@Override
					public void apply(WorkerResponse resp) {
						if (log.isEnabledFor(Level.DEBUG)) {
							log.debug("[" + workerId
									+ "] Release worker response " + resp);
						}
					}

				});
	}

	@Override
	public void run(ExecutionTracker tracker) {
		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("In GetFileContentExecution run");
		}
		
		// All further work, including the final continuation call, happens through connect's
		// daemon callback.
		connect(tracker);

	}

	/**
	 * The getters below return constants: not realtime, not kept in history, no description,
	 * locale, parent, context path or project, and both core dumps and failure-logging suppression
	 * are off.
	 */
	@Override
	public boolean isRealtimeExecution() {
		return false;
	}

	@Override
	public boolean isHistoryEligible() {
		return false;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public Locale getLocale() {
		return null;
	}

	@Override
	public String getParentExecutionId() {
		return null;
	}

	@Override
	public Path getContextPath() {
		return null;
	}

	@Override
	public ExecutionInfo getExecutionInfo() {
		return executionInfo;
	}

	@Override
	public void setExecutionInfo(ExecutionInfo executionInfo) {
		// This must be set before run, since connect reads the user and execution id from it.
		this.executionInfo = executionInfo;
	}

	@Override
	public boolean coreDump() {
		return false;
	}


	@Override
	public String getProjectName() {
		return null;
	}


	@Override
	public boolean preventCoreFailureLogging() {
		return false;
	}
	
	@Override
	public void setContinuation(Function1Unit<Throwable> continuation) {
		this.continuation = continuation;
	}

}
