package com.qualara.ae.rest.comet;

/**
 * Takes messages for one listening client.
 */
public interface CometMessageHandler {

    void send(CometMessage message);
}
