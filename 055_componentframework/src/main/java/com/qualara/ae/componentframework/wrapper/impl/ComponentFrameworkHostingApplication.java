/*
 * Sets up the process-wide component framework host once. It resolves the library, extension and
 * temp paths to absolute folders and creates the temp folder. It then loads the native library and
 * the logger, and passes the extension folder, the temp folder and this class's class loader to
 * the native initialize method. All state lives in static fields behind the isInitialized flag, so
 * later calls to the three-path initialize do nothing. The wider overloads call it first, then
 * record the application folder and applications map that the getters return.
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

	private final static Logger log = Logger.getLogger(ComponentFrameworkHostingApplication.class);

	private static String tempFolder;
	private static String configFolder;
	private static String extFolder;
	private static String libFolder;
	private static String appFolder;
	private static Map<String, String> applications;

	/**
	 * Set only after the native call returns, so a call that throws leaves it false and the next
	 * call runs the whole sequence again.
	 */
	private static boolean isInitialized = false;

	/**
	 * extPath and tmpPath are used without a null check; libPath may be null, and then no
	 * config.lib.path property is set and null goes to the library loader.
	 */
	public static synchronized void initialize(Path libPath, Path extPath, Path tmpPath){
		try{
			if (!isInitialized){
				tempFolder = new File(tmpPath.asString()).getAbsolutePath();
				extFolder = new File(extPath.asString()).getAbsolutePath();
				libFolder = libPath != null ? new File(libPath.asString()).getAbsolutePath() : null;
				if (log.isEnabledFor(Level.DEBUG)){
					log.debug("Initialize host with ExtFolder: " + extFolder);
				}
				if (log.isEnabledFor(Level.DEBUG)){
					log.debug("Initialize host with LibFolder: " + libFolder);
				}
				if (log.isEnabledFor(Level.DEBUG)){
					log.debug("Initialize host with TmpFolder: " + tempFolder);
				}

				final String ldLibPath = System.getenv().get("LD_LIBRARY_PATH");
				final String javaLibPath = System.getProperty("java.library.path");


				final File directory = new File (".");
				if (log.isEnabledFor(Level.DEBUG)){
					log.debug("Current directory: " + directory.getAbsolutePath());
				}
				if (log.isEnabledFor(Level.DEBUG)){
					log.debug("LD_LIBRARY_PATH: " + ldLibPath);
				}
				if (log.isEnabledFor(Level.DEBUG)){
					log.debug("java.library.path: " + javaLibPath);
				}

				// mkdir creates only the last path element and leaves an existing folder as it is.
				final File fl = new File(tempFolder);
				fl.mkdir();

				if (libFolder != null){
					System.setProperty("config.lib.path", libFolder);
				}
				// The native library and the logger are set up before the native initialize call
				// below, which can only run once its native code is linked.
				LibraryLoader.loadComponentFrameworkLibrary(libFolder);
				LoggerWrapper.initialize();

				if (log.isEnabledFor(Level.DEBUG)){
					log.debug("ComponentFrameworkHostingApplication classloader: " + ComponentFrameworkHostingApplication.class.getClassLoader());
				}
				initialize(extFolder, tempFolder, ComponentFrameworkHostingApplication.class.getClassLoader());
				isInitialized = true;
			}
		}catch(SecurityException secEx){
			if (log.isEnabledFor(Level.ERROR)){
				log.error("Fail to load component framework library.", secEx);
			}
			throw new ComponentFrameworkException(new LocMsg(CFMessages.FAIL_TO_LOAD_WRAPPER), secEx);
		}catch(UnsatisfiedLinkError usfErr){
			if (log.isEnabledFor(Level.ERROR)){
				log.error("Fail to load component framework library. File Not found.!!!!", usfErr);
			}
			throw new ComponentFrameworkException(new LocMsg(CFMessages.FAIL_TO_LOAD_WRAPPER), usfErr);
		}catch (Throwable thr) {
			if (log.isEnabledFor(Level.ERROR)){
				log.error("Unknown failure on library loading", thr);
			}
			throw new ComponentFrameworkException(new LocMsg(CFMessages.FAIL_TO_LOAD_WRAPPER), thr);
		}
	}

	public static void initialize(Path libPath, Path extPath, Path tmpPath, Path appPath){
		initialize(libPath, extPath, tmpPath);

		// A null or empty application path leaves appFolder unchanged.
		if (appPath.asString()!= null && !appPath.asString().isEmpty()){
			appFolder = new File(appPath.asString()).getAbsolutePath();
		}
	}

	public static void initialize(Path libPath, Path extPath, Path tmpPath, Path appPath, Map<String, String> applications){
		initialize(libPath, extPath, tmpPath, appPath);

		ComponentFrameworkHostingApplication.applications = applications;
	}

	protected native static void initialize(String extFolder, String tempFolder, ClassLoader classLoader);

	public static String getTempFolder() {
		return tempFolder;
	}

	public static String getExtFolder() {
		return extFolder;
	}

	public static String getAppFolder() {
		return appFolder;
	}

	public static Map<String, String> getApplications() {
		return applications;
	}
}
