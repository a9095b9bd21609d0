package com.qualara.analyticframework.api.listeners;

import com.qualara.analyticframework.api.Message;

/** Told of each message a component sends. */
public interface MessageListener extends ExecutionListener {

    void onMessage(String moduleId, String entityId, Message message);
}
