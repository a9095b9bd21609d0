package com.qualara.ae.client.meta;

/**
 * An execution's status: code, sub-code, message and explanation.
 */
public interface StatusCode {

	String getCode();

	String getMessage();

	String getSubCode();

	String explain();
}
