package com.qualara.ae.transform.sql;

import com.qualara.pushback.PushBackRunnerDescriptor;

/**
 * The SQL push-back runner: it runs the steps of the "sql" environment.
 */
public class SqlDescriptor implements PushBackRunnerDescriptor {

	@Override
	public String getEnvironmentName() {
		return "sql";
	}
}
