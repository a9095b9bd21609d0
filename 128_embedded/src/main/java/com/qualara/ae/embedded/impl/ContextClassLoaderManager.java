package com.qualara.ae.embedded.impl;

/**
 * Makes the server's class loader the thread's context class loader between {@link #open()} and
 * {@link #close()}, so that work started by an embedding application finds the server's classes
 * and resources; close puts back the loader the thread had.
 */
public class ContextClassLoaderManager {

	private ClassLoader previous;
	private Thread thread;

	public void open() {
		thread = Thread.currentThread();
		previous = thread.getContextClassLoader();
		thread.setContextClassLoader(ContextClassLoaderManager.class.getClassLoader());
	}

	public void close() {
		if (thread != null) {
			thread.setContextClassLoader(previous);
			thread = null;
		}
	}
}
