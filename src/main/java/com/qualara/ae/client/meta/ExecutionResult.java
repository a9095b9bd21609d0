/*
 * Describes one execution result by the location string it reports.
 */
package com.qualara.ae.client.meta;

public interface ExecutionResult {
	public String getLocation();
}
