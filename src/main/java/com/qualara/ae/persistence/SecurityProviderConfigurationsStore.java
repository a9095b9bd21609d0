/*
 * Saves, reads and removes the security-provider configuration of a consumer; each method takes
 * the Consumer whose configuration it works on, and errors come as PersistenceException.
 */
package com.qualara.ae.persistence;

import com.qualara.ae.persistence.exception.PersistenceException;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.provider.SecurityProviderConfiguration;

/**
 * The security-provider configuration of each consumer.
 */
public interface SecurityProviderConfigurationsStore {

	void storeConfiguration(SecurityProviderConfiguration configuration, Consumer consumer) throws PersistenceException;

	SecurityProviderConfiguration retrieveConfiguration(Consumer consumer) throws PersistenceException;

	void removeConfiguration(Consumer consumer) throws PersistenceException;
}
