package com.qualara.utilities.control;

/** Told how far some work has come, from 0 to 1. */
public interface ProgressMonitor {

	void onProgress(float progress);
}
