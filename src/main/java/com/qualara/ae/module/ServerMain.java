/*
 * Boots the server. main reads an optional properties file. start lays it over the defaults, loads
 * the result into Config and makes one OSGi activator per module that ServiceLoader finds. The
 * modules named in ae.modules are handed to an embedded Felix framework as system-bundle
 * activators, after one activator that registers the ServiceRegistrar, and then their post-boot
 * hooks run. main then blocks until the framework stops, which the shutdown hook triggers through
 * stop.
 */
package com.qualara.ae.module;

import com.qualara.ae.embedded.DefaultProperties;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.util.FelixConstants;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * Starts the server: reads the settings, embeds an OSGi framework, registers the ServiceRegistrar in it and
 * boots the modules listed in ae.modules, in order, each through its activator. Stopping the framework
 * releases them.
 * <p>
 * Usage: {@code ServerMain [settings file]}; the settings file defaults to {@code server.properties}.
 */
public class ServerMain {

	private static final Logger log = LogManager.getLogger(ServerMain.class);

	private final Felix felix;
	private final List<Module> modules;

	private ServerMain(Felix felix, List<Module> modules) {
		this.felix = felix;
		this.modules = modules;
	}

	public static void main(String[] args) throws Exception {
		// The first argument, if given, names the settings file. When that file is missing the
		// server still starts, using only the defaults.
		File settings = new File(args.length > 0 ? args[0] : "server.properties");
		Properties overrides = new Properties();
		if (settings.isFile()) {
			try (InputStream in = new FileInputStream(settings)) {
				overrides.load(in);
			}
		} else {
			log.warn("No settings file " + settings.getAbsolutePath() + "; using the defaults");
		}
		final ServerMain server = start(overrides);
		// On JVM exit the hook stops the framework, which also ends the waitForStop call below.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(), "shutdown"));
		System.out.println("Server started with modules: " + server.getModuleNames());
		// A timeout of zero means no time limit, so main returns only once the framework has
		// stopped.
		server.felix.waitForStop(0);
	}

	/**
	 * Loads the default settings overlaid by the given ones into {@link Config} and boots the listed modules.
	 */
	public static ServerMain start(Properties overrides) throws Exception {
		Properties settings = new DefaultProperties(overrides);
		Config.load(settings);

		// Every Module on the class path gets the generic ModuleActivator, keyed by its
		// descriptor's module name. When two modules share a name, the one loaded later replaces
		// the earlier.
		Map<String, OSGiModuleActivator> activators = new HashMap<String, OSGiModuleActivator>();
		for (Module module : ServiceLoader.load(Module.class)) {
			activators.put(module.getModuleDescriptor().getModuleName(), new ModuleActivator(module));
		}
		// a module's own activator wins over the generic one
		for (OSGiModuleActivator activator : ServiceLoader.load(OSGiModuleActivator.class)) {
			activators.put(activator.getModule().getModuleDescriptor().getModuleName(), activator);
		}

		List<BundleActivator> toStart = new ArrayList<BundleActivator>();
		// This activator comes first in the list, so the ServiceRegistrar is registered before any
		// module activator in the list is started.
		toStart.add(new BundleActivator() {
			public void start(BundleContext context) {
				context.registerService(ServiceRegistrar.class.getName(), ServiceRegistrar.get(), null);
			}

			public void stop(BundleContext context) {
			}
		});
		// The LinkedHashMap keeps the ae.modules order and drops repeats. For example, "a, b,,a"
		// splits into a, b, an empty entry and a again, and only a then b are started. Without
		// ae.modules the value is the empty string and no module starts.
		Map<String, Module> started = new LinkedHashMap<String, Module>();
		for (String name : settings.getProperty("ae.modules", "").split(",")) {
			name = name.trim();
			if (name.isEmpty() || started.containsKey(name)) {
				continue;
			}
			OSGiModuleActivator activator = activators.get(name);
			// A name with no activator is reported and skipped, and the remaining modules still
			// boot.
			if (activator == null) {
				System.out.println("Module " + name + " is not in the build; skipped");
				continue;
			}
			toStart.add(activator);
			started.put(name, activator.getModule());
		}

		Map<String, Object> felixConfig = new HashMap<String, Object>();
		// Each start uses a fresh temporary folder for bundle storage, which is cleaned when the
		// framework is first initialized.
		felixConfig.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("ae-osgi").toString());
		felixConfig.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		felixConfig.put(FelixConstants.SYSTEMBUNDLE_ACTIVATORS_PROP, toStart);
		Felix felix = new Felix(felixConfig);
		felix.start();

		List<Module> modules = new ArrayList<Module>(started.values());
		// Post-boot hooks run only after felix.start has returned. They run in the order of
		// ae.modules, and only for modules that implement PostBootListener.
		for (Module module : modules) {
			if (module instanceof PostBootListener) {
				((PostBootListener) module).postBoot();
			}
		}
		return new ServerMain(felix, modules);
	}

	public List<String> getModuleNames() {
		List<String> names = new ArrayList<String>();
		for (Module module : modules) {
			names.add(module.getModuleDescriptor().getModuleName());
		}
		return names;
	}

	/**
	 * Stops the framework, which releases the releasable modules.
	 */
	public void stop() {
		// The stop waits at most 30 seconds. An Exception from either call is logged and not
		// thrown, while an Error or other Throwable is rethrown wrapped in IllegalStateException.
		try {
			felix.stop();
			felix.waitForStop(30000);
		} catch (Exception e) {
			log.error("Stopping the server failed", e);
		} catch (Throwable t) {
			throw new IllegalStateException(t);
		}
	}
}
