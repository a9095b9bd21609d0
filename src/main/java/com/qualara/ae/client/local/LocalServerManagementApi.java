/*
 * Provides the server management operations for a local deployment, where none of them are
 * supported. Every method throws an AnalyticApiException with the same cannot-quiesce application
 * code. Each exception carries the caller's server ID, destination cluster or tiered group name,
 * so a caller gets no result and must handle the exception instead.
 */
package com.qualara.ae.client.local;

import com.qualara.ae.client.ServerManagementApi;
import com.qualara.ae.client.exception.AnalyticApiException;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.security.User;

import java.util.Locale;

public class LocalServerManagementApi implements ServerManagementApi
{		
	private Locale locale;	
	private User user;
	
	public LocalServerManagementApi(User user, Locale locale)
	{
		this.user = user;
		this.locale = locale;
	}
	
	/**
	 * This method always throws an exception because local AE does not support cluster
	 */
	@Override
	public void quiesce(String serverID) {
		throw new AnalyticApiException(ApplicationCode.ANALYTIC_CANNOT_QUIECSE_SERVER, serverID);
	}

	/**
	 * The exception argument here is the destination cluster, not the tiered group name.
	 */
	@Override
	public String prepareForQuiesceAndMove(String tieredGroupName,
			String destinationCluster) {
		throw new AnalyticApiException(ApplicationCode.ANALYTIC_CANNOT_QUIECSE_SERVER, destinationCluster);
	}

	@Override
	public void clusterQuiesceAndMove(String tieredGroupName) {
		throw new AnalyticApiException(ApplicationCode.ANALYTIC_CANNOT_QUIECSE_SERVER, tieredGroupName);
	}

	/**
	 * No status string is ever returned; callers asking for a tiered group's status always get the
	 * exception.
	 */
	@Override
	public String getTieredGroupStatus(String tieredGroupName) {
		throw new AnalyticApiException(ApplicationCode.ANALYTIC_CANNOT_QUIECSE_SERVER, tieredGroupName);
	}

	@Override
	public void abortQuiesceAndMove(String tieredGroupName) {
		throw new AnalyticApiException(ApplicationCode.ANALYTIC_CANNOT_QUIECSE_SERVER,tieredGroupName);
	}

}
