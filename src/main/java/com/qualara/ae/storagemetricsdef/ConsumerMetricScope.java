package com.qualara.ae.storagemetricsdef;

import com.qualara.ae.security.Consumer;
import com.qualara.utilities.thread.ThreadScope;

/**
 * The consumer whose storage the work of the current thread is counted against.
 */
public final class ConsumerMetricScope extends ThreadScope<Consumer> {

	private static final ConsumerMetricScope INSTANCE = new ConsumerMetricScope();

	private ConsumerMetricScope() {
	}

	public static ConsumerMetricScope get() {
		return INSTANCE;
	}
}
