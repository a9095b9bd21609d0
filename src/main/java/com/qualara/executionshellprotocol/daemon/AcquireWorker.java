/*
 * A serializable request for a worker process for one execution, carrying the user, the execution
 * id and a privileged flag. send passes the object to MessageIO.request and hands the reply, cast
 * to AcquireResponse, to the callback on the calling thread before returning. A reply of the
 * subclass AvailableResponse carries the worker's id and its WorkerConnection.
 */
package com.qualara.executionshellprotocol.daemon;

import com.qualara.ae.security.User;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.message.MessageIO;

import java.io.Serializable;

/**
 * Asks the execution daemon for a worker process to run an execution.
 */
public class AcquireWorker implements Serializable {

	private static final long serialVersionUID = 1L;

	private final User user;
	private final String executionId;
	private final boolean privileged;

	public AcquireWorker(User user, String executionId, boolean privileged) {
		this.user = user;
		this.executionId = executionId;
		this.privileged = privileged;
	}

	public User getUser() {
		return user;
	}

	public String getExecutionId() {
		return executionId;
	}

	public boolean isPrivileged() {
		return privileged;
	}

	/**
	 * A reply that is not an AcquireResponse makes the cast throw ClassCastException before
	 * onReply runs.
	 */
	public void send(MessageIO io, Function1Unit<AcquireResponse> onReply) {
		onReply.apply((AcquireResponse) io.request(this));
	}

	/** The daemon's answer. */
	public static class AcquireResponse implements Serializable {

		private static final long serialVersionUID = 1L;
	}

	/** A worker was given: its id and where it listens. */
	public static class AvailableResponse extends AcquireResponse {

		private static final long serialVersionUID = 1L;

		private final String id;
		private final WorkerConnection workerConnection;

		public AvailableResponse(String id, WorkerConnection workerConnection) {
			this.id = id;
			this.workerConnection = workerConnection;
		}

		public String getId() {
			return id;
		}

		public WorkerConnection getWorkerConnection() {
			return workerConnection;
		}

		/**
		 * The text shows only the id, not the connection.
		 */
		@Override
		public String toString() {
			return "worker " + id;
		}
	}
}
