package com.qualara.ae.rest.comet;

/**
 * A message pushed to a listening client; its text is the JSON form of what it carries.
 */
public class CometMessage {
    private final Object message;

    public CometMessage(Object message) {
        this.message = message;
    }

    public Object getMessage() {
        return message;
    }

    /** The JSON text of the message. */
    public String toJson() {
        return String.valueOf(message);
    }
}
