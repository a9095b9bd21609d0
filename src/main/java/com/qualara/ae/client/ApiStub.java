package com.qualara.ae.client;

import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.meta.VersionInfo;

import java.util.Collection;

/**
 * A client of the analytic engine for one user: its session and the APIs it reaches.
 */
public interface ApiStub {

	/** The names of the user's permissions. */
	Collection<String> login() throws ApiException;

	void logout() throws ApiException;

	AnalyticApi getAnalyticApi();

	FileApi getFileApi();

	NativeFileApi getNativeFileApi();

	ConsumerApi getConsumerApi();

	DataSourceApi getDataSourceApi();

	HealthApi getHealthApi();

	ProjectApi getProjectApi();

	SecurityApi getSecurityApi();

	ContainerApi getContainerApi();

	CoordinateSystemApi getCoordinateSystemApi();

	ServerManagementApi getServerManagementApi();

	UserManagementApi getUserManagementApi();

	String getContext();

	int getUploadChunkSize();

	VersionInfo getServerVersion();

	VersionInfo getClientVersion();
}
