package com.qualara.ae.m3r.event;

/**
 * The kinds of M3R job events.
 */
public enum M3REventType {
	JOB_SUBMIT,
	JOB_END
}
