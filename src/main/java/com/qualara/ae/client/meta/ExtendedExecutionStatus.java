package com.qualara.ae.client.meta;

/**
 * The status of an execution of any user: it names the consumer and the user.
 */
public interface ExtendedExecutionStatus extends ExecutionStatus {

	String getConsumer();

	String getUser();
}
