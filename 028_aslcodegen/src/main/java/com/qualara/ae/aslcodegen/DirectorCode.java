package com.qualara.ae.aslcodegen;

import com.qualara.analyticframework.directorapi.ExecutionDirector;

/**
 * Execution code run by an execution director (the director shells run it).
 */
public class DirectorCode extends ExecutionCode {

	protected ExecutionDirector director;
	protected LocalExecution postExecution = new LocalExecution();

	protected DirectorCode() {
	}

	public DirectorCode(ExecutionDirector director) {
		this.director = director;
		this.executionShell = "DirectorControllerShell";
	}

	public DirectorCode setPostExecution(LocalExecution postExecution) {
		this.postExecution = postExecution;
		return this;
	}
}
