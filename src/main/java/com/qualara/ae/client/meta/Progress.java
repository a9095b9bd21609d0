package com.qualara.ae.client.meta;

/**
 * How far an execution is, from 0 to 1.
 */
public interface Progress {

	float getPercent();
}
