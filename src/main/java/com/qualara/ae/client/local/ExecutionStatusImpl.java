/*
 * Mutable status holder for one execution, whose fields are filled in by the monitor callbacks in
 * ExecutionContext. The subclasses defined there supply start time, progress, description and
 * project. setCancelled and setComplete each install a StatusCode built from an ApplicationCode
 * constant, and its message is localized again on every getMessage call.
 */
package com.qualara.ae.client.local;

import com.qualara.ae.client.meta.ExecutionResults;
import com.qualara.ae.client.meta.ExecutionStatus;
import com.qualara.ae.client.meta.StatusCode;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.utilities.i18n.LocMsg;

import java.util.Locale;

public abstract class ExecutionStatusImpl  implements ExecutionStatus{
	/**
	 * Changed only through its setter; nothing in this class derives it from start time.
	 */
	private long elapsedTime;
	private String executionId;
	private StatusCode statusCode;
	private String message;
	private boolean cancelled;
	private ExecutionResults result;
	/**
	 * Kept apart from statusCode and message; setMessage does not change it.
	 */
	private String messageCode;

	public ExecutionStatusImpl() {

	}
	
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

	/**
	 * The status code is replaced with the cancelled code even when cancelled is false. The locale
	 * is used exactly as given when the message is read.
	 */
	public void setCancelled(boolean cancelled,final Locale locale) {
		this.cancelled = cancelled;
		setStatusCode(new StatusCode() {
		

			@Override
			public String getCode() {
				return ApplicationCode.ANALYTIC_EXECUTION_CANCELED.getCode();
			}

			@Override
			public String getMessage() {
				String message = new LocMsg(ApplicationCode.ANALYTIC_EXECUTION_CANCELED).getLocalizedMessage(locale);
				return message;
			}

			@Override
			public String getSubCode() {
				return ApplicationCode.ANALYTIC_EXECUTION_CANCELED.getSubCode();
			}

			@Override
			public String explain() {
				return null;
			}

		});
	}

	/**
	 * Replaces any earlier status code. A null locale falls back to English when the message is
	 * read, not when this method is called.
	 */
	public void setComplete(final Locale locale) {
		setStatusCode(new StatusCode() {
			@Override
			public String getCode() {
				return ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode();
			}

			@Override
			public String getMessage() {
				Locale curLocale = locale;
				if (curLocale == null )
					curLocale = Locale.ENGLISH;
				String message = new LocMsg(ApplicationCode.ANALYTIC_EXECUTION_COMPLETED).getLocalizedMessage(curLocale);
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

	/**
	 * Changes only the free-text message; the status code stays as it was.
	 */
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

	public String getMessageCode() {
		return messageCode;
	}
	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}
}
