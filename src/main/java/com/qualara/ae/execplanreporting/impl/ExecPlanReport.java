package com.qualara.ae.execplanreporting.impl;

import com.qualara.ae.notification.NotificationConsumer;
import com.qualara.ae.notification.event.Event;

/**
 * The consumer that the exec-plan reporting module registers with the notification bus. The first
 * commit gives it no report to make: it accepts the events it is handed and acts on none.
 */
public class ExecPlanReport implements NotificationConsumer {

	@Override
	public void consume(Event event) {
	}

	@Override
	public String getConsumerName() {
		return "execplanreport";
	}
}
