/*
 * Serves every client API in-process for a fixed user and locale. Each getter returns a new local
 * API object built from those two values, and no instance is cached. login only reports the user's
 * permissions, and logout hands off to the authentication provider for the user's consumer.
 */
package com.qualara.ae.client.local;

import com.qualara.ae.client.AnalyticApi;
import com.qualara.ae.client.ApiStub;
import com.qualara.ae.client.ConsumerApi;
import com.qualara.ae.client.CoordinateSystemApi;
import com.qualara.ae.client.DataSourceApi;
import com.qualara.ae.client.FileApi;
import com.qualara.ae.client.HealthApi;
import com.qualara.ae.client.NativeFileApi;
import com.qualara.ae.client.ProjectApi;
import com.qualara.ae.client.SecurityApi;
import com.qualara.ae.client.ServerManagementApi;
import com.qualara.ae.client.UserManagementApi;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.meta.VersionInfo;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.security.Permission;
import com.qualara.ae.security.User;
import com.qualara.ae.security.provider.manager.SecurityProviderManager;
import com.qualara.ae.security.provider.manager.SecurityProviderManagerModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class LocalClient implements ApiStub {
	private User user;
	private Locale locale;

	public LocalClient(User user, Locale locale) {
		this.user = user;
		this.locale = locale;
	}

	/**
	 * Performs no authentication. It lists each permission of the user as its toString form, and a
	 * null user yields an empty list.
	 */
	public Collection<String> login() throws ApiException {
		Collection<String> perms = new ArrayList<String>();
		if (user != null) {
			for (Permission p : user.getPermissions()) {
				perms.add(p.toString());
			}
		}
		return perms;
	}

	public void logout() throws ApiException {
		// A null user makes this a no-op; otherwise the provider is chosen by the user's consumer.
		if (user != null)
			SecurityProviderManager.getInstance().getAuthenticationProvider(user.getConsumer()).logout(user);
	}

	/**
	 * Each call creates a new instance, so two calls never return the same object.
	 */
	public AnalyticApi getAnalyticApi() {
		return new LocalAnalyticApi(user, locale);
	}

	public FileApi getFileApi() {
		return new LocalFileApi(user, locale);
	}

	public NativeFileApi getNativeFileApi() {
		return new LocalNativeFileApi(user, locale);
	}

	public ConsumerApi getConsumerApi() {
		return new LocalConsumerApi(user, locale);
	}

	public DataSourceApi getDataSourceApi() {
		return new LocalDataSourceApi(user, locale);
	}

	public HealthApi getHealthApi() {
		return new LocalHealthApi(user, locale);
	}

	public ProjectApi getProjectApi() {
		return new  LocalProjectApi( user,  locale);
	}

	public SecurityApi getSecurityApi() {
		return new LocalSecurityApi(user, locale);
	}

	/**
	 * Unlike the other APIs, the container API is built from the user alone.
	 */
	public LocalContainerApi getContainerApi() {
		return new LocalContainerApi(user);
	}

	public CoordinateSystemApi getCoordinateSystemApi() {
		return new LocalCoordinateSystemApi(user, locale);
	}

	public UserManagementApi getUserManagementApi() {
		return new LocalUserManagementApi(user, locale);
	}

	public ServerManagementApi getServerManagementApi() {
		return new LocalServerManagementApi(user, locale);
	}

	/**
	 * Always null in-process; there is no remote context to report.
	 */
	public String getContext() {
		return null;
	}

	/**
	 * Always 0; no chunk size is configured in-process.
	 */
	public int getUploadChunkSize() {
		return 0;
	}

	/**
	 * The version comes from the security provider manager module's descriptor, and
	 * getClientVersion returns that same value.
	 */
	public VersionInfo getServerVersion() {
		ModuleDescriptor desc = new SecurityProviderManagerModule().getModuleDescriptor();
		return new VersionInfo(desc.getVersion());
	}

	public VersionInfo getClientVersion() {
		return getServerVersion();
	}

	public User getUser() {
		return user;
	}

	public Locale getLocale() {
		return locale;
	}

}
