package com.qualara.ae.security;

import java.io.Serializable;

/**
 * A user of the server, named within its consumer.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Consumer consumer;
	private final String name;

	public User(Consumer consumer, String name) {
		this.consumer = consumer;
		this.name = name;
	}

	public Consumer getConsumer() {
		return consumer;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return (consumer == null ? "" : consumer.getName()) + "/" + name;
	}
}
