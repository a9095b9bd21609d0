package com.qualara.ae.security;

import java.io.Serializable;

/**
 * A consumer (tenant) of the server: every user belongs to one.
 */
public class Consumer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final long consumerId;
	private final ConsumerStatus status;

	/** A new, active consumer; its id is derived from its name, so equal names give equal ids. */
	public Consumer(String name) {
		this(name, idOf(name), ConsumerStatus.ACTIVE);
	}

	private Consumer(String name, long consumerId, ConsumerStatus status) {
		this.name = name;
		this.consumerId = consumerId;
		this.status = status;
	}

	private static long idOf(String name) {
		long h = 1125899906842597L;
		for (int i = 0; name != null && i < name.length(); i++) {
			h = 31 * h + name.charAt(i);
		}
		return h;
	}

	public String getName() {
		return name;
	}

	public long getConsumerId() {
		return consumerId;
	}

	public ConsumerStatus getStatus() {
		return status;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Consumer && java.util.Objects.equals(name, ((Consumer) o).name);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(name);
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Builds a copy of a consumer with some values changed; the id and status are kept.
	 */
	public static class Builder {
		private String name;
		private final long consumerId;
		private final ConsumerStatus status;

		public Builder(Consumer consumer) {
			this.name = consumer.name;
			this.consumerId = consumer.consumerId;
			this.status = consumer.status;
		}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Consumer build() {
			return new Consumer(name, consumerId, status);
		}
	}
}
