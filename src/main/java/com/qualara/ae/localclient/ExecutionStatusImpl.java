package com.qualara.ae.localclient;

import com.qualara.ae.client.meta.ExecutionResults;
import com.qualara.ae.client.meta.ExecutionStatus;
import com.qualara.ae.client.meta.StatusCode;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.utilities.i18n.LocMsg;

import java.util.Locale;

/**
 * Holds an execution's mutable status: elapsed time, id, message, result and cancel flag.
 * setCancelled and setComplete replace the status code with an anonymous StatusCode bound to the
 * canceled or completed application code. That code's message is localized only when its
 * getMessage is called.
 */
abstract class ExecutionStatusImpl implements ExecutionStatus
{
	private long elapsedTime;
	private String executionId;
	private StatusCode statusCode;
	/**
	 * Independent of the status code's own message; getMessage returns only this field.
	 */
	private String message;
	private boolean cancelled;
	private ExecutionResults result;

	public void setResult(ExecutionResults result) {
		this.result = result;
	}

	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}

	public void setStatusCode(StatusCode statusCode) {
		this.statusCode = statusCode;
	}

	public void setCancelled(boolean cancelled, final Locale locale) {
		this.cancelled = cancelled;

		// The status code becomes the canceled code whatever boolean is passed.
		setStatusCode(new StatusCode() {

			@Override
			public String getCode() {
				return ApplicationCode.ANALYTIC_EXECUTION_CANCELED.getCode();
			}

			@Override
			public String getMessage() {
				// The captured locale is passed through as given, without the English fallback
				// setComplete applies.
				String message = new LocMsg(ApplicationCode.ANALYTIC_EXECUTION_CANCELED).getLocalizedMessage(locale);
				return message;
			}

			@Override
			public String getSubCode() {
				return ApplicationCode.ANALYTIC_EXECUTION_CANCELED.getSubCode();
			}

			@Override
			public String explain() {
				// Neither anonymous status code supplies an explanation.
				return null;
			}
			
		});
	}

	public void setComplete(final Locale locale) {
		setStatusCode(new StatusCode() {

			@Override
			public String getCode() {
				return ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode();
			}

			@Override
			public String getMessage() {
				// A null locale falls back to English, so a completed status always yields a
				// message.
				Locale locale2 = locale;
				if (locale == null) {
					locale2 = Locale.ENGLISH;
				}
				String message = new LocMsg(ApplicationCode.ANALYTIC_EXECUTION_COMPLETED).getLocalizedMessage(locale2);
				return message;
			}

			@Override
			public String getSubCode() {
				return ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getSubCode();
			}

			@Override
			public String explain() {
				return null;
			}
			
		});
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public String getExecutionId() {
		return executionId;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return message;
	}

	public ExecutionResults getResult() {
		return result;
	}

	public boolean isCanceled() {
		return cancelled;
	}
}
