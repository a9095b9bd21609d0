package com.qualara.ae.persistence;

import com.qualara.ae.security.Quotas;

/**
 * Consumers and their quotas.
 */
public interface ConsumersStore {

	/**
	 * @return the consumer's quotas, or null when it has none
	 */
	Quotas getConsumerQuotas(String consumerName);
}
