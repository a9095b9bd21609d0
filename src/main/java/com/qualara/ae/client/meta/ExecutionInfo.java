package com.qualara.ae.client.meta;

import java.util.Locale;

/**
 * What a caller submits: the ASL program and how to run it. Subclasses give the program; the other
 * settings have defaults.
 */
public abstract class ExecutionInfo {

	public abstract String getProgram();

	/** The project the execution runs in, or null for none. */
	public String getProject() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	/** Whether the engine keeps a dump of the execution's details in its history. */
	public boolean coreDump() {
		return false;
	}

	/** The execution whose saved state this one resumes, or null. */
	public String getResumeExecutionId() {
		return null;
	}

	public boolean isIncludeLineInfo() {
		return false;
	}

	/** Asynchronous executions return at once; the listener follows them. */
	public boolean isAsynchronous() {
		return true;
	}
}
