/*
 * Keeps consumers, their quotas, disk-space usage, upload size limits and principal stores in
 * memory, in five concurrent maps all keyed by consumer name. One shared instance is reached
 * through getConsumersStoreImpl. The consumer map acts as the registry: the update and set methods
 * for the other maps first check that the name is registered there and throw
 * SECURITY_CONSUMER_NOT_FOUND otherwise. The getters just return null for absent entries.
 */
package com.qualara.ae.embedded.impl.persistence;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.persistence.ConsumersStore;
import com.qualara.ae.persistence.PrincipalsStore;
import com.qualara.ae.persistence.data.Principal;
import com.qualara.ae.persistence.exception.PersistenceException;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Quotas;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Perform operations on consumers, their principals and quotas.
 */
public class ConsumersStoreImpl implements ConsumersStore
{
	/**
	 * The JVM initialises the holder class only on the first getConsumersStoreImpl call, so the
	 * single instance is created lazily and thread-safely without locking. The public constructor
	 * still lets other code make separate stores.
	 */
	private static class ConsumersStoreImplHolder
	{
		public static ConsumersStoreImpl store = new ConsumersStoreImpl();
	}
	
	public static ConsumersStoreImpl getConsumersStoreImpl()
	{
		return ConsumersStoreImplHolder.store;
	}
	
	private ConcurrentHashMap<String, Consumer> consumerStore;
	
	private ConcurrentHashMap<String, Quotas> consumerQuotaStore;
	
	private ConcurrentHashMap<String, Long> consumerDiskSpaceUsageStore;
	
	private ConcurrentHashMap<String, PrincipalsStore> consumerPrincipals;
	
	private ConcurrentHashMap<String, Long> consumerMaxFileUploadStore;
	
	/**
	 * ConcurrentHashMap rejects null keys and values. A null consumer name, or a null quota, usage
	 * or size value, therefore ends in a NullPointerException rather than a PersistenceException.
	 */
	public ConsumersStoreImpl()
	{
		this.consumerStore = new ConcurrentHashMap<String, Consumer>(8, 0.9f, 2); // Initial capacity 8, load factor 0.9, concurrency level 2.
		this.consumerQuotaStore = new ConcurrentHashMap<>(8, 0.9f, 2);
		this.consumerDiskSpaceUsageStore = new ConcurrentHashMap<>(8, 0.9f, 2);
		this.consumerPrincipals = new ConcurrentHashMap<>(8, 0.9f, 2);
		this.consumerMaxFileUploadStore = new ConcurrentHashMap<>(8, 0.9f, 2);
	}
	
	public void createConsumer(Consumer consumer) throws PersistenceException
	{
		// putIfAbsent checks and inserts atomically. Of two concurrent creations with the same
		// name, exactly one succeeds and the other gets SECURITY_CONSUMER_ALREADY_EXISTS; the
		// stored consumer is never replaced.
		Consumer consumerAlreadyThere = this.consumerStore.putIfAbsent(consumer.getName(), consumer);
		
		if (consumerAlreadyThere != null)
		{
			throw new PersistenceException(ApplicationCode.SECURITY_CONSUMER_ALREADY_EXISTS);
		}
	}
	
	public Consumer getConsumer(String consumerName) throws PersistenceException
	{
		return this.consumerStore.get(consumerName);
	}
	
	public Collection<Consumer> getConsumers() throws PersistenceException
	{
		// Returns the map's live values view, so later creations and deletions show through it,
		// and removing from it removes consumers.
		return this.consumerStore.values();
	}
	
	public void updateConsumer(String consumerName, Consumer newConsumer) throws PersistenceException
	{
		// replace only writes when the name is already present, so an update can never create a
		// consumer.
		Consumer replacedConsumer = this.consumerStore.replace(consumerName, newConsumer);
		
		if (replacedConsumer == null)
		{
			throw new PersistenceException(ApplicationCode.SECURITY_CONSUMER_NOT_FOUND, consumerName);
		}
	}
	
	public void deleteConsumer(String consumerName) throws PersistenceException
	{
		// Only the consumer entry is removed; the quotas, usage, upload size and principal store
		// kept under the same name remain in their maps.
		Consumer deletedConsumer = this.consumerStore.remove(consumerName);
		
		if (deletedConsumer == null)
		{
			throw new PersistenceException(ApplicationCode.SECURITY_CONSUMER_NOT_FOUND, consumerName);
		}
	}
	
	public Collection<Principal> getPrincipals(String consumerName) throws PersistenceException
	{
		List<Principal> dbPrincipals = new ArrayList<Principal>();
		
		// Make sure the consumer exists
		Consumer curConsumer = getConsumer(consumerName);
		if (curConsumer == null)
		{
			throw new PersistenceException(ApplicationCode.SECURITY_CONSUMER_CANNOT_GET, consumerName);
		}
		
		PrincipalsStore principals = this.consumerPrincipals.get(consumerName);
		
		// A known consumer with no principal store added yields a new empty list rather than null.
		if (principals == null)
		{
			return dbPrincipals;
		}
		else
		{
			return principals.getConsumerPrincipals();
		}
	}
	
	/**
	 * Package-private and unchecked: it overwrites any earlier store for the name and does not
	 * require the consumer to be registered.
	 */
	void addPrincipalsStore(Consumer consumer, PrincipalsStore principals)
	{
		this.consumerPrincipals.put(consumer.getName(), principals);
	}
	
	public void updateConsumerQuotas(String consumerName, Quotas quotas) throws PersistenceException
	{
		// Each update method sets the value of a known consumer; an unknown one throws.
		checkConsumer(consumerName);
		this.consumerQuotaStore.put(consumerName, quotas);
	}
	
	public Quotas getConsumerQuotas(String consumerName) throws PersistenceException
	{
		return this.consumerQuotaStore.get(consumerName);
	}
	
	public void updateConsumerDiskSpaceUsage(String consumerName, Long usage) throws PersistenceException
	{
		checkConsumer(consumerName);
		this.consumerDiskSpaceUsageStore.put(consumerName, usage);
	}
	
	public Long getConsumerDiskSpaceUsage(String consumerName) throws PersistenceException
	{
		return this.consumerDiskSpaceUsageStore.get(consumerName);
	}
	
	/**
	 * Overwrites the stored usage exactly as updateConsumerDiskSpaceUsage does; for example, an
	 * update to 500 followed by a reset to 0 leaves 0.
	 */
	public void resetConsumerDiskSpaceUsage(String consumerName, Long usage) throws PersistenceException
	{
		checkConsumer(consumerName);
		this.consumerDiskSpaceUsageStore.put(consumerName, usage);
	}
	
	public void setMaxUploadFileSize(String consumerName, Long value) throws PersistenceException
	{
		checkConsumer(consumerName);
		this.consumerMaxFileUploadStore.put(consumerName, value);
	}
	
	public Long getMaxUploadFileSize(String consumerName) throws PersistenceException
	{
		return this.consumerMaxFileUploadStore.get(consumerName);
	}

	private void checkConsumer(String consumerName) throws PersistenceException
	{
		if (getConsumer(consumerName) == null)
		{
			throw new PersistenceException(ApplicationCode.SECURITY_CONSUMER_NOT_FOUND, consumerName);
		}
	}
}
