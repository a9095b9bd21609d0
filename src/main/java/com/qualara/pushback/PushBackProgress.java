package com.qualara.pushback;

/**
 * Told how far a push-back run is, from 0 to 1.
 */
public interface PushBackProgress {

	void onProgress(float progress);
}
