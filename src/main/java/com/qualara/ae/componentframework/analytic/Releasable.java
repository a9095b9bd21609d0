package com.qualara.ae.componentframework.analytic;

/**
 * Holds native resources until released.
 */
public interface Releasable {

	void release();
}
