package com.qualara.ae.embedded.impl;

/**
 * Runs a call of an embedding application with the engine's class loader as the thread's context
 * class loader: open sets it, close puts back the one the thread had.
 */
public class ContextClassLoaderManager {

	private ClassLoader previous;

	public void open() {
		Thread thread = Thread.currentThread();
		previous = thread.getContextClassLoader();
		thread.setContextClassLoader(ContextClassLoaderManager.class.getClassLoader());
	}

	public void close() {
		Thread.currentThread().setContextClassLoader(previous);
	}
}
