package com.qualara.utilities.message;

import java.io.Serializable;

/**
 * Sends a message and gives the reply.
 */
public interface MessageIO {

    Serializable request(Serializable message);
}
