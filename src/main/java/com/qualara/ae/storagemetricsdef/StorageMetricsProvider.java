package com.qualara.ae.storagemetricsdef;

import com.qualara.ae.security.QuotaType;

/**
 * Interface to declare metrics providers.
 */
public interface StorageMetricsProvider {

	/**
	 * Verifies quota limits.
	 */
	public long verifyQuotas(String owner, long spaceToAdd, QuotaType... quotaTypes);
	
	/**
	 * Updates user disk space usage.
	 */
	public void updateDiskSpaceUsage(String owner, long spaceToAdd);
}
