/*
 * Sends one message to the execution daemon and waits for its reply. Each request opens a new
 * socket to the configured host and port (by default localhost and 9082), and the socket is closed
 * once the reply is read.
 */
package com.qualara.ae.orchestrator.utils;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.message.MessageIO;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;

/**
 * Talks to the local execution daemon ("execution.daemon.host", "execution.daemon.port"): one
 * connection per request, the request and its reply as serialised objects.
 */
public class DaemonIO implements MessageIO {

    @Override
    public Serializable request(Serializable message) {
        try (Socket socket = new Socket(Config.getString("execution.daemon.host", "localhost"),
                Config.getInt("execution.daemon.port", 9082))) {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(message);
            // Flushed before reading, so the whole request leaves the buffer before the call
            // blocks waiting for the reply.
            out.flush();
            return (Serializable) new ObjectInputStream(socket.getInputStream()).readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Connection, stream and unknown-class failures all come out as a LocException with
            // ANALYTIC_CANNOT_SUBMIT_EXECUTION that keeps the cause.
            throw new LocException(ApplicationCode.ANALYTIC_CANNOT_SUBMIT_EXECUTION, e);
        }
    }
}
