/*
 * Declares how consumers are stored and found by name: listing, lookup, creation, replacement and
 * deletion, plus each consumer's principals, quotas, disk space usage and maximum upload file
 * size. Every method reports storage failures as PersistenceException. getConsumer returns null
 * for an unknown name. Disk usage and upload size are boxed Longs, so their setters accept null.
 */
package com.qualara.ae.persistence;

import com.qualara.ae.persistence.data.Principal;
import com.qualara.ae.persistence.exception.PersistenceException;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Quotas;

import java.util.Collection;

/**
 * The consumers, with their principals, quotas and disk use.
 */
public interface ConsumersStore {

	Collection<Consumer> getConsumers() throws PersistenceException;

	/** @return the consumer, or null */
	Consumer getConsumer(String consumerName) throws PersistenceException;

	void createConsumer(Consumer consumer) throws PersistenceException;

	void updateConsumer(String consumerName, Consumer newConsumer) throws PersistenceException;

	void deleteConsumer(String consumerName) throws PersistenceException;

	Collection<Principal> getPrincipals(String consumerName) throws PersistenceException;

	Quotas getConsumerQuotas(String consumerName) throws PersistenceException;

	void updateConsumerQuotas(String consumerName, Quotas quotas) throws PersistenceException;

	Long getConsumerDiskSpaceUsage(String consumerName) throws PersistenceException;

	void updateConsumerDiskSpaceUsage(String consumerName, Long usage) throws PersistenceException;

	void resetConsumerDiskSpaceUsage(String consumerName, Long usage) throws PersistenceException;

	Long getMaxUploadFileSize(String consumerName) throws PersistenceException;

	void setMaxUploadFileSize(String consumerName, Long value) throws PersistenceException;
}
