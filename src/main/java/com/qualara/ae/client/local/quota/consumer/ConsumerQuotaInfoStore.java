package com.qualara.ae.client.local.quota.consumer;

import com.qualara.ae.persistence.ConsumersStore;
import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.Transaction;
import com.qualara.ae.persistence.TxScope;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.QuotaType;
import com.qualara.ae.security.Quotas;
import com.qualara.ae.security.User;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Consumer quota info store
 *
 * this class knows how to add/delete/ get info from the quota store.
 * note: the quota info exists only if the application runs, if the application
 * shuts down/crash then the quotas are empty.
 *
 */
public class ConsumerQuotaInfoStore {

	/**
	 * Eagerly created single instance; QuotaAwareMonitorProxy also locks on it so that its quota
	 * check and addJob happen as one step.
	 */
	private static ConsumerQuotaInfoStore instance = new ConsumerQuotaInfoStore();

	public static ConsumerQuotaInfoStore getInstance() {
		return instance;
	}

	/**
	 * the structure is: consumer id -> list(ExecutionId) The size of the list is
	 * the current concurrent jobs.
	 */
	private ConcurrentMap<Long, ConcurrentSkipListSet<String>> store = new ConcurrentHashMap<Long, ConcurrentSkipListSet<String>>();

	/**
	 * private constructor (singleton pattern).
	 */
	private ConsumerQuotaInfoStore() {
	}

	/**
	 * Add new job to the store.
	 * note: if job is already exists, nothing will happen.
	 * @param consumer
	 * @param executionId
	 */
	public void addJob(Consumer consumer, String executionId) {
		if (executionId != null) {
			long consumerId = consumer.getConsumerId();
			// putIfAbsent keeps a single set per consumer when threads race. The set is keyed by
			// execution id, so adding the same id twice leaves the count unchanged.
			store.putIfAbsent(consumerId,
					new ConcurrentSkipListSet<String>());

			store.get(consumerId).add(executionId);
		}
	}

	/**
	 * get how many jobs associated to the consumer at this moment.
	 * @param consumer
	 * @return
	 */
	public int getJobsCount(Consumer consumer) {
		long consumerId = consumer.getConsumerId();
		// Asking for the count of an unknown consumer creates an empty set for it, so the result
		// is 0 rather than an exception.
		store.putIfAbsent(consumerId, new ConcurrentSkipListSet<String>());
		return store.get(consumerId).size();
	}

	/**
	 * delete job from the store.
	 * note: if the job is not in the store, nothing will happen.
	 * @param consumer
	 * @param executionId
	 */
	public void deleteJob(Consumer consumer, String executionId) {
		if (executionId != null) {
			long consumerId = consumer.getConsumerId();
			// An unknown consumer also gets an empty set here, and the remove is then a no-op.
			store.putIfAbsent(consumerId, new ConcurrentSkipListSet<String>());
			store.get(consumerId).remove(executionId);
		}
	}
	
	/**
	 * delete all consumer mapping from memory
	 * @param consumer
	 */
	public void cleanConsumer(Consumer consumer) {
		long consumerId = consumer.getConsumerId();
		// Drops the whole set; the next add or count starts again from zero.
		store.remove(consumerId);
	}
	
	/**
	 * 
	 * @param user - caller to this service
	 * @return a tuple of 
	 * 1. The number of jobs currently running for the consumer
	 * 2.the max parallel executions quota
	 * if no consumer quotas or no max parallel executions quota is found, a tuple of nulls is returned
	 */
	public static Tuple2<Integer, Long> getConsumerMaxParallelExecutionQuotas( User user )
	{
		// Stays (null, null) unless quotas exist and MAX_CONCURRENT_JOBS is set, so callers can
		// tell "no limit configured" from a real count.
		Tuple2<Integer, Long > retVal = new Tuple2<Integer, Long>(null, null);
		StoreProvider storageProvider = (StoreProvider)ServiceRegistrar.get().getServiceOrNull(StoreProvider.class);
		// The provider is scoped to the user's consumer before the quota lookup.
		storageProvider = storageProvider.createForConsumer(user.getConsumer());
		Transaction<Quotas> tx = storageProvider.getTransaction();
		
		Quotas quotas = tx.run(new TxScope<Quotas>() {

			@Override
			public Quotas wrap(Store store) {
				ConsumersStore consumersStore = store.getConsumersStore();
				return consumersStore.getConsumerQuotas(user.getConsumer().getName());
			}
		});
		
		if (quotas != null)
		{
			Long maxParallelExecutionQuotas = quotas.getQuota( QuotaType.MAX_CONCURRENT_JOBS );
			if (maxParallelExecutionQuotas != null)
			{
				// Example: 3 jobs recorded in this store and a MAX_CONCURRENT_JOBS of 5 gives (3,
				// 5). The count covers only jobs recorded in this process.
				retVal = new Tuple2<Integer, Long>(ConsumerQuotaInfoStore.getInstance().getJobsCount(user.getConsumer()), maxParallelExecutionQuotas);
			}
		}
		
		return retVal;
	}
}
