package com.qualara.utilities.message.impl;

import com.qualara.utilities.message.MessageIO;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.net.Socket;

/**
 * A connection to a worker process: messages and their replies as serialised objects, one reply
 * or a stream of replies per message.
 */
public class SocketIO implements MessageIO, Closeable {

	private final String host;
	private final int port;
	private Socket socket;
	private ObjectOutputStream out;
	private ObjectInputStream in;

	public SocketIO(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void connect() {
		try {
			socket = new Socket(host, port);
			out = new ObjectOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Sends the message without waiting for a reply. */
	public void send(Serializable message) {
		try {
			out.writeObject(message);
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The next reply. */
	public Serializable receive() {
		try {
			if (in == null) {
				in = new ObjectInputStream(socket.getInputStream());
			}
			return (Serializable) in.readObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Serializable request(Serializable message) {
		send(message);
		return receive();
	}

	@Override
	public void close() throws IOException {
		if (socket != null) {
			socket.close();
		}
	}
}
