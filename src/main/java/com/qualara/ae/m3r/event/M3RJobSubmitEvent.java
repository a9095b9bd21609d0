package com.qualara.ae.m3r.event;

import com.qualara.ae.notification.event.Event;

/**
 * Sent when a job is handed to the M3R engine.
 */
public interface M3RJobSubmitEvent extends Event {

	M3REventType getM3REventType();
}
