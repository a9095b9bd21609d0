package com.qualara.ae.module;

/**
 * A module that takes its services back down when it is released.
 */
public interface ReleasableModule extends Module {

	void release();
}
