package com.qualara.pushback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push-back runners, by environment name, and the builders of push-back steps.
 */
public class PushBackRegistrar {

	private final Map<String, PushBackRunnerBuilder> runners = new ConcurrentHashMap<String, PushBackRunnerBuilder>();
	private final List<PushBackGeneratorBuilder> generators = new CopyOnWriteArrayList<PushBackGeneratorBuilder>();

	public void registerPushBackRunner(PushBackRunnerBuilder builder) {
		runners.put(builder.getDescriptor().getEnvironmentName(), builder);
	}

	public void unregisterPushBackRunner(PushBackRunnerBuilder builder) {
		runners.remove(builder.getDescriptor().getEnvironmentName());
	}

	public void registerPushBackGenerator(PushBackGeneratorBuilder builder) {
		generators.add(builder);
	}

	public void unregisterPushBackGenerator(PushBackGeneratorBuilder builder) {
		generators.remove(builder);
	}

	/** A new runner of the environment, or null when none is registered. */
	public PushBackRunner getRunnerByEnvironmentName(String name) {
		PushBackRunnerBuilder builder = name == null ? null : runners.get(name);
		return builder == null ? null : builder.build();
	}

	/** A new step of the given kind for the environment, or null. */
	public PushBackGenerator getGeneratorByEnvironmentName(String name, Class<? extends PushBackGenerator> kind) {
		for (PushBackGeneratorBuilder builder : generators) {
			PushBackGenerator gen = builder.build();
			if (kind.isInstance(gen) && name != null && name.equals(gen.getEnvironmentName())) {
				return gen;
			}
		}
		return null;
	}
}
