/*
 * Declares cluster operations: quiescing one server by id, and moving a tiered group to another
 * cluster in steps that can be prepared, run, checked and aborted by group name.
 */
package com.qualara.ae.client;

import com.qualara.ae.client.exception.ApiException;

/**
 * Cluster management: quiescing servers and moving tiered groups.
 */
public interface ServerManagementApi {

	void quiesce(String serverID) throws ApiException;

	String prepareForQuiesceAndMove(String tieredGroupName, String destinationCluster) throws ApiException;

	void clusterQuiesceAndMove(String tieredGroupName) throws ApiException;

	String getTieredGroupStatus(String tieredGroupName) throws ApiException;

	void abortQuiesceAndMove(String tieredGroupName) throws ApiException;
}
