package com.qualara.ae.dboutput;

/**
 * Told the share of an output done so far, from 0 to 1.
 */
public interface ProgressCallback {

	void onProgress(float progress);
}
