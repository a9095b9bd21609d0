/*
 * Holds one key and one value set at construction; toString prints them as key=value, showing null
 * as "null".
 */
package com.qualara.mapreduce;

/** A key and its value. */
public class Pair<K, V> {

	private final K key;
	private final V value;

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
