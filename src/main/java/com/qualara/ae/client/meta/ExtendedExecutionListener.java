package com.qualara.ae.client.meta;

/**
 * A listener that receives messages with their codes.
 */
public interface ExtendedExecutionListener extends ExecutionListener {

	void onMessageExtended(String code, String message);
}
