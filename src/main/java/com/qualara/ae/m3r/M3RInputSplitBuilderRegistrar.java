package com.qualara.ae.m3r;

import com.qualara.ae.m3r.mapreduce.M3RJob;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.mapreduce.input.InputSplitBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The split builders of M3R jobs, by the class name of the location they cut.
 */
public class M3RInputSplitBuilderRegistrar
{
	private final Map<String, InputSplitBuilder<M3RJob>> builders = new ConcurrentHashMap<String, InputSplitBuilder<M3RJob>>();

	public void register(String locInfoClassName, InputSplitBuilder<M3RJob> builder)
	{
		builders.put(locInfoClassName, builder);
	}

	/**
	 * The builder of the location's class (or of its nearest superclass that has one), or null
	 * when none is registered.
	 */
	public InputSplitBuilder<M3RJob> get(LocInfo location)
	{
		for (Class<?> c = location.getClass(); c != null; c = c.getSuperclass())
		{
			InputSplitBuilder<M3RJob> builder = builders.get(c.getName());
			if (builder != null)
				return builder;
		}
		return null;
	}
}
