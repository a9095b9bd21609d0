package com.qualara.ae.client;

import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.meta.ConsumerInfo;

import java.util.Collection;

/**
 * Consumers and their principals.
 */
public interface SecurityApi {

	Collection<ConsumerInfo> getConsumers() throws ApiException;
}
