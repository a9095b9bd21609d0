package com.qualara.ae.persistence;

/**
 * The work a transaction runs with the stores.
 */
public interface TxScope<T> {

	T wrap(Store store);
}
