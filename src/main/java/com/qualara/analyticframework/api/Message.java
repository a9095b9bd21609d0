/*
 * Holds a fixed pair of a severity and a localizable message text, the form
 * MessageListener.onMessage receives.
 */
package com.qualara.analyticframework.api;

import com.qualara.utilities.i18n.LocMsg;

/** A message a component sends while it runs. */
public class Message {

    private final MsgType msgType;
    private final LocMsg locMsg;

    public Message(MsgType msgType, LocMsg locMsg) {
        this.msgType = msgType;
        this.locMsg = locMsg;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    public LocMsg getLocMsg() {
        return locMsg;
    }

    @Override
    public String toString() {
        // Prints the severity, a space, then the message's own text form, e.g. "WARN " followed by
        // locMsg.
        return msgType + " " + locMsg;
    }
}
