package com.qualara.utilities.services;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide registry of services, keyed by the class they are registered under. Modules register
 * their services on boot and remove them on release; other parts look them up or wait for them with
 * {@link #onService(Class, ServiceListener)}.
 */
public class ServiceRegistrar {

	/**
	 * Called when the service a listener waits for is registered.
	 */
	public interface ServiceListener {
		void available();
	}

	private static final ServiceRegistrar INSTANCE = new ServiceRegistrar();

	private final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();
	private final Map<Class<?>, List<ServiceListener>> listeners = new ConcurrentHashMap<Class<?>, List<ServiceListener>>();

	public static ServiceRegistrar get() {
		return INSTANCE;
	}

	/**
	 * Registers (or replaces) the service under the given key, then tells every listener of that key.
	 */
	public <T> void registerService(Class<T> key, T service) {
		services.put(key, service);
		List<ServiceListener> waiting = listeners.get(key);
		if (waiting != null) {
			for (ServiceListener listener : waiting) {
				listener.available();
			}
		}
	}

	/** Registers the service only when none is registered under the key. */
	public synchronized <T> void registerServiceIfMissing(Class<T> key, T service) {
		if (!services.containsKey(key)) {
			registerService(key, service);
		}
	}

	public void removeService(Class<?> key) {
		services.remove(key);
	}

	/**
	 * @return the service registered under the key, or null when there is none
	 */
	@SuppressWarnings("unchecked")
	public <T> T getService(Class<T> key) {
		return (T) services.get(key);
	}

	public <T> T getServiceOrNull(Class<T> key) {
		return getService(key);
	}

	/**
	 * Runs the listener now when the service is present, and again each time it is registered.
	 */
	public void onService(Class<?> key, ServiceListener listener) {
		listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<ServiceListener>()).add(listener);
		if (services.containsKey(key)) {
			listener.available();
		}
	}
}
