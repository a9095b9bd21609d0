/*
 * Boots the component framework module. A static initializer picks an operating-system folder name
 * and 32-bit or 64-bit folder names from JVM system properties. boot() combines them with the
 * configured binaries root to build the lib, ext and app paths. It passes those paths and the
 * configured temp path to ComponentFrameworkHostingApplication.initialize, which loads the native
 * library. getModuleDescriptor returns fixed identification strings.
 */
package com.qualara.ae.componentframework;

import com.qualara.ae.componentframework.wrapper.impl.ComponentFrameworkHostingApplication;
import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.path.Path;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ComponentFrameworkModule implements Module {
	
	// Log
	private static Logger log = Logger.getLogger(ComponentFrameworkModule.class);

	public ComponentFrameworkModule() {
	}

	/**
	 * An os.arch value containing "64", such as "amd64", selects the _64 folder, and any other
	 * value, such as "x86", selects the _32 one. All three folder fields follow this same rule.
	 */
	private static String EXT_FOLDER = System.getProperty("os.arch").contains("64") ? "ext_64" : "ext_32";
	private static String LIB_FOLDER = System.getProperty("os.arch").contains("64") ? "lib_64" : "lib_32";
	private static String APP_FOLDER = System.getProperty("os.arch").contains("64") ? "app_64" : "app_32";
	private static String OS;

	static {
		// Starts as linux, so an unrecognised os.name keeps this value and only produces the
		// warning below.
		OS = "linux";
		if (log.isEnabledFor(Level.DEBUG)) { log.debug("os.arc:" + System.getProperty("os.arch")); }
		// Pick the binaries folder matching the current operating system
 		String osName = System.getProperty("os.name");
		// zLinux, AIX and Linux need exact, case-sensitive matches, while any os.name containing
		// "windows" in any case maps to windows.
		if (osName.equals("zLinux")) {
			OS ="zlinux";
		} else if (osName.toLowerCase().contains("windows")) {
			OS = "windows";
		} else if (osName.equals("AIX")) {
			OS = "aix";
		} else if (osName.equals("Linux")) {
			// On Linux, an architecture containing PPC in any case, for example "ppc64le", maps to
			// plinux instead of linux.
			if (System.getProperty("os.arch").toUpperCase().contains("PPC"))
				OS = "plinux";
			else 
				OS = "linux";
		} else {
			if (log.isEnabledFor(Level.WARN)) { log.warn("Unknown OS: " + osName); } 
		}
		
		if (log.isEnabledFor(Level.DEBUG)) { log.debug("Binaries taken for OS " + OS + " full OS name: " + osName); }
	}

	//
	// (non-Javadoc)
	// @see com.qualara.ae.module.Module#boot()
	//
	@Override
	public void boot() {
		// Get values of runtime configuration
		// table by keys

		String cfBinPath = Config.getString("component.framework.bin.path");
		String cfTempPath = Config.getString("component.framework.temp.path");

		// Each binary path has the form <bin path>/<OS>/<folder>, so on 64-bit x86 Linux the lib
		// path ends in linux/lib_64.
		Path libPath = new Path(cfBinPath).appendPart(OS).appendPart(LIB_FOLDER);
		Path extPath = new Path(cfBinPath).appendPart(OS).appendPart(EXT_FOLDER);
		Path tempPath = new Path(cfTempPath);
		Path appPath = new Path(cfBinPath).appendPart(OS).appendPart(APP_FOLDER);

		if ( log.isEnabledFor(Level.DEBUG) ) { log.debug("CF LibPath: " + libPath.asString()); }
		if ( log.isEnabledFor(Level.DEBUG) ) { log.debug("CF ExtPath: " + extPath.asString()); }
		if ( log.isEnabledFor(Level.DEBUG) ) { log.debug("CF TempPath: " + tempPath.asString()); }
		if ( log.isEnabledFor(Level.DEBUG) ) { log.debug("CF AppPath: " + appPath.asString()); }

		// Calls the four-path overload, so no application map is recorded during boot.
		ComponentFrameworkHostingApplication.initialize(
				libPath,
				extPath,
				tempPath,
				appPath
				);
	}

	// (non-Javadoc)
	// @see com.qualara.ae.module.Module#getModuleDescriptor()
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on each call, and every value it returns is a
		// constant.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "componentframework";
			}

			@Override
			public String getVendor()
			{
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "2.0.0.1";
			}

			@Override
			public String getBuild() {
				return "46";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2011, 2012";
			}

		};

	}

}
