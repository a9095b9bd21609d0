package com.qualara.ae.persistence;

/**
 * Runs a unit of work against the stores and gives its result.
 */
public interface Transaction<T> {

	T run(TxScope<T> scope);
}
