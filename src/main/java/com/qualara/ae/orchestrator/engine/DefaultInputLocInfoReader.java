package com.qualara.ae.orchestrator.engine;

import com.qualara.ae.orchestrator.reader.DataReadProvider;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The read provider of locations met without a data source of their own, by the location's class.
 */
public class DefaultInputLocInfoReader {

	private final Map<Class<? extends LocInfo>, DataReadProvider> readers = new ConcurrentHashMap<Class<? extends LocInfo>, DataReadProvider>();

	public void registerDefaultReader(Class<? extends LocInfo> locInfoClass, DataReadProvider reader) {
		readers.put(locInfoClass, reader);
	}

	public void unregisterDefaultReader(Class<? extends LocInfo> locInfoClass) {
		readers.remove(locInfoClass);
	}

	/** The reader of the location's class (or of its nearest superclass that has one), or null. */
	public DataReadProvider getDefaultReader(LocInfo location) {
		for (Class<?> c = location.getClass(); c != null; c = c.getSuperclass()) {
			DataReadProvider reader = readers.get(c);
			if (reader != null) {
				return reader;
			}
		}
		return null;
	}
}
