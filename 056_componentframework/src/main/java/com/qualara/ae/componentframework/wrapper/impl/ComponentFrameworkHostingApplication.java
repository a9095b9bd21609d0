/*
 * Holds process-wide static folder settings for the component framework host and runs a one-time
 * native setup. The three-path initialize resolves the temp, ext and lib paths to absolute form
 * and creates the temp folder. It then loads the native library through LibraryLoader, initializes
 * LoggerWrapper and calls the native initialize with the ext and temp folders. The wider overloads
 * run that setup first and then record the app folder and an application map. The getters only
 * read these fields, which stay null until initialize has set them.
 */
package com.qualara.ae.componentframework.wrapper.impl;

import com.qualara.ae.componentframework.CFMessages;
import com.qualara.ae.componentframework.exception.ComponentFrameworkException;
import com.qualara.ae.componentframework.logger.LoggerWrapper;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.path.Path;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ComponentFrameworkHostingApplication {
	
	// Log
		private static final Logger log = Logger.getLogger(ComponentFrameworkHostingApplication.class);
	
	private static String tempFolder;
	private static String configFolder;
	private static String extFolder;
	private static String libFolder;
	//The AppRoot of the CF wrapper components
	private static String appFolder;
	
	private static Map<String,String> applications; 
	
	/**
	 * Becomes true only after the native call returns, so a call that fails earlier leaves the
	 * setup open to a later retry. Once it is true, the three-path setup is skipped, but the wider
	 * overloads still overwrite appFolder and applications.
	 */
	private static boolean isInitialized = false;
	
	
	/**
	 * libPath may be null. tmpPath and extPath are dereferenced directly.
	 */
	public static void initialize(final Path libPath, final Path extPath, final Path tmpPath) {
		try {
			if (!isInitialized) {
				tempFolder = new File(tmpPath.asString()).getAbsolutePath();
				extFolder = new File(extPath.asString()).getAbsolutePath();
				// A null lib path leaves libFolder null, so config.lib.path is not set and
				// LibraryLoader receives null.
				libFolder = libPath != null ? new File(libPath.asString()).getAbsolutePath() : null;
				
				if ( log.isEnabledFor(Level.DEBUG) ) { log.debug("Initialize host with ExtFolder: " + extFolder); }
				if ( log.isEnabledFor(Level.DEBUG) ) { log.debug("Initialize host with LibFolder: " + libFolder); }
				if ( log.isEnabledFor(Level.DEBUG) ) { log.debug("Initialize host with TmpFolder: " + tempFolder); }
				
				// Log the library search paths
				String ldLibPath = System.getenv("LD_LIBRARY_PATH");
				String javaLibPath = System.getProperty("java.library.path");
				File actualDir = new File(".");
				
				if ( log.isEnabledFor(Level.DEBUG) ) { log.debug("Current directory: " + actualDir.getAbsolutePath()); }
				if ( log.isEnabledFor(Level.DEBUG) ) { log.debug("LD_LIBRARY_PATH: " + ldLibPath); }
				if ( log.isEnabledFor(Level.DEBUG) ) { log.debug("java.library.path: " + javaLibPath); }
				// mkdir creates only the final directory level.
				new File(tempFolder).mkdir();
				// This is set before the library load so that the property is already present when
				// the native code loads.
				if (libFolder != null) { System.setProperty("config.lib.path", libFolder); }

				LibraryLoader.loadComponentFrameworkLibrary(libFolder);
				LoggerWrapper.initialize();

				if ( log.isEnabledFor(Level.DEBUG) ) { log.debug("ComponentFrameworkHostingApplication classloader: " + ComponentFrameworkHostingApplication.class.getClassLoader()); }
				
				// The native side receives this class's own class loader together with the
				// absolute ext and temp folders.
				initialize(extFolder, tempFolder, ComponentFrameworkHostingApplication.class.getClassLoader());				
				
				isInitialized = true;
			}
		} catch (SecurityException e) {
			if (log.isEnabledFor(Level.ERROR)) { log.error("Fail to load component framework library.",e); } //$NON-NLS-1$
			throw new ComponentFrameworkException(new LocMsg(CFMessages.FAIL_TO_LOAD_WRAPPER), e);
		} catch (UnsatisfiedLinkError e) {
			if (log.isEnabledFor(Level.ERROR)) { log.error("Fail to load component framework library. Reason: ", e); } //$NON-NLS-1$
		} catch (Throwable t) {
			if (log.isEnabledFor(Level.ERROR)) { log.error("Unknown failure on library loading", t); }
			throw new ComponentFrameworkException(new LocMsg(CFMessages.FAIL_TO_LOAD_WRAPPER), t);
		}
	}
	
	protected static native void initialize(String extFolderPath, String tempFolderPath, ClassLoader loader);
	
	public static void initialize(final Path libPath, final Path extPath, final Path tmpPath, final Path appPath) {
		initialize(libPath, extPath, tmpPath);
		// A null or empty app path leaves appFolder at its previous value.
		if (appPath.asString() != null && !appPath.asString().isEmpty()) {
			appFolder = new File(appPath.asString()).getAbsolutePath();
		}
	}

	
	public static void initialize(final Path libPath, final Path extPath, final Path tmpPath, final Path appPath, Map<String,String> applications) {
		initialize(libPath, extPath, tmpPath, appPath);
		// Stores the caller's map reference as it is, so later changes the caller makes to that
		// map show through getApplications.
		ComponentFrameworkHostingApplication.applications = applications;
	}

	public static String getTempFolder() {
		return tempFolder;
	}

	public static String getExtFolder() {
		return extFolder;
	}

	public static String getAppFolder() {
		return appFolder;
	}

	
	/**
	 * Returns the list of applications Id-Path to the Component Boot Contexts applications 
	 * (the root of the searching for jar files)  
	 * @return  the mapping of the application's Ids to the paths to the applications bootable folders
	 * 
	 */
	public static Map<String,String> getApplications() {
		return ComponentFrameworkHostingApplication.applications;
	}
}
