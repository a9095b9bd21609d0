package com.qualara.ae.historystore;

import com.qualara.ae.notification.NotificationConsumer;
import com.qualara.ae.notification.event.Event;

/**
 * Runs the cleanup carried by each {@link HistoryEvent}, on the notification thread.
 */
public class HistoryCleaner implements NotificationConsumer {

    public void consume(Event event) {
        if (event instanceof HistoryEvent) {
            ((HistoryEvent) event).cleanupHistories();
        }
    }

    public String getConsumerName() {
        return "HistoryCleaner";
    }
}
