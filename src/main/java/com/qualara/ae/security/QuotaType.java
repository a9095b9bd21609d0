package com.qualara.ae.security;

/**
 * The quotas a consumer's use is checked against.
 */
public enum QuotaType {
	DISK_SPACE, DISK_SPACE_WARNING_JOBS, MAX_CONCURRENT_JOBS
}
