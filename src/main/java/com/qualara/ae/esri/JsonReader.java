package com.qualara.ae.esri;

/**
 * Fills an object from its JSON text. Returns null for empty input.
 */
public interface JsonReader<T> {
	T fromJsonString(String json);
}
