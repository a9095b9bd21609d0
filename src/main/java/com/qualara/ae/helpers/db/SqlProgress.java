package com.qualara.ae.helpers.db;

/**
 * Told how many rows have been moved so far.
 */
public interface SqlProgress {

	void onProgress(long rows);
}
