package com.qualara.ae.persistence;

import com.qualara.ae.security.Consumer;

/**
 * The service that gives access to the persisted stores, in transactions.
 */
public interface StoreProvider {

	/**
	 * A provider scoped to the consumer.
	 */
	StoreProvider createForConsumer(Consumer consumer);

	<T> Transaction<T> getTransaction();
}
