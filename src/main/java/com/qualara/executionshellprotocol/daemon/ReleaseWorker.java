/*
 * A serializable message giving a worker, named by its id, back to the daemon with whether its job
 * succeeded or failed; send calls MessageIO.request and hands the reply, cast to WorkerResponse,
 * to the callback before it returns.
 */
package com.qualara.executionshellprotocol.daemon;

import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.message.MessageIO;

import java.io.Serializable;

/**
 * Gives a worker back to the execution daemon, telling how its job ended.
 */
public class ReleaseWorker implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A job is reported with one of just two outcomes.
	 */
	public enum WorkerJobStatus {
		SUCCEEDED, FAILED
	}

	private final String workerId;
	private final WorkerJobStatus status;

	public ReleaseWorker(String workerId, WorkerJobStatus status) {
		this.workerId = workerId;
		this.status = status;
	}

	public String getWorkerId() {
		return workerId;
	}

	public WorkerJobStatus getStatus() {
		return status;
	}

	public void send(MessageIO io, Function1Unit<WorkerResponse> onReply) {
		onReply.apply((WorkerResponse) io.request(this));
	}

	/** The daemon's acknowledgement. */
	public static class WorkerResponse implements Serializable {

		private static final long serialVersionUID = 1L;
	}
}
