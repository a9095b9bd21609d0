package com.qualara.ae.module;

/**
 * Called once every listed module has booted.
 */
public interface PostBootListener {

	void postBoot();
}
