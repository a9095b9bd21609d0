package com.qualara.ae.persistence;

/**
 * The stores seen inside a transaction.
 */
public interface Store {

	ConsumersStore getConsumersStore();
}
