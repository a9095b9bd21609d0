package com.qualara.ae.client;

import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.meta.ConsumerInfo;
import com.qualara.ae.client.meta.Principal;
import com.qualara.ae.client.meta.RoleInfo;

import java.util.Collection;

/**
 * Consumers and their principals.
 */
public interface SecurityApi {

	Collection<ConsumerInfo> getConsumers() throws ApiException;

	/** The roles the principal holds in the user's consumer. */
	Collection<RoleInfo> getRoles(Principal principal) throws ApiException;
}
