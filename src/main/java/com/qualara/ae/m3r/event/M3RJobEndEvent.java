package com.qualara.ae.m3r.event;

/**
 * Sent when an M3R job has ended, with its timings in ms.
 */
public interface M3RJobEndEvent extends M3RJobSubmitEvent {

	long getWaitTime();

	long getRunTime();

	long getTotalTime();
}
