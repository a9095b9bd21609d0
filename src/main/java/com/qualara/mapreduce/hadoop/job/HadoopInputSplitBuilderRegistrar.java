package com.qualara.mapreduce.hadoop.job;

import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.mapreduce.input.InputSplitBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The split builders of Hadoop jobs, by the class name of the location they cut.
 */
public class HadoopInputSplitBuilderRegistrar {

	private final Map<String, InputSplitBuilder<?>> builders = new ConcurrentHashMap<String, InputSplitBuilder<?>>();

	public void register(String locInfoClassName, InputSplitBuilder<?> builder) {
		builders.put(locInfoClassName, builder);
	}

	public InputSplitBuilder<?> remove(String locInfoClassName) {
		return builders.remove(locInfoClassName);
	}

	/**
	 * The builder of the location's class (or of its nearest superclass that has one), or null when
	 * none is registered.
	 */
	public InputSplitBuilder<?> get(LocInfo location) {
		for (Class<?> c = location.getClass(); c != null; c = c.getSuperclass()) {
			InputSplitBuilder<?> builder = builders.get(c.getName());
			if (builder != null) {
				return builder;
			}
		}
		return null;
	}
}
