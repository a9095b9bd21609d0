package com.qualara.ae.orchestrator.history;

import com.qualara.ae.security.User;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

/**
 * Keeps each execution's history record and its named entries, per user.
 */
public interface HistoryStore {

    void writeHistory(User user, History history);

    History getHistory(User user, String executionId);

    Collection<String> getHistoryExecutionIds(User user);

    boolean removeHistoryItem(User user, String executionId);

    /** A named entry of an execution (e.g. ".asl"), or null when there is none. */
    InputStream getHistoryEntry(User user, String executionId, String name);

    void writeHistoryEntry(User user, String executionId, String name, InputStream stream);

    void writePushbackHistoryEntry(User user, String executionId, String pushbackType, String name, InputStream stream);

    List<String> getPushbackHistoryItemNames(User user, String executionId, String pushbackType);

    InputStream getPushbackHistoryEntry(User user, String executionId, String pushbackType, String name);
}
