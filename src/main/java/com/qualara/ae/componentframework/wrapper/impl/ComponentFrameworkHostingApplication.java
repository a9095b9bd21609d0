package com.qualara.ae.componentframework.wrapper.impl;

import com.qualara.ae.componentframework.CFMessages;
import com.qualara.ae.componentframework.exception.ComponentFrameworkException;
import com.qualara.ae.componentframework.logger.LoggerWrapper;
import com.qualara.ae.componentframework.pack.CFUnpacker;
import com.qualara.ae.pathservice.PathService;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hosts the component framework: unpacks it if needed, loads the shared
 * library and sets up the environment settings.
 */
public class ComponentFrameworkHostingApplication {

    private final static Logger log = LogManager.getLogger(ComponentFrameworkHostingApplication.class);
    private static String tempFolder;
    private static String configFolder;
    private static String extFolder;
    private static String libFolder;
    private static String appFolder;
    private static Map<String, String> applications;
    //initialization flag
    private static boolean isInitialized = false;

    /* Thread synchronization between the threads in library loading process. */
    private static final ReentrantLock lockInitial = new ReentrantLock();

    public static void initialize() {
        try {
            // Every caller holds this lock for the whole setup, so unpacking and native
            // initialization run on one thread at a time. The finally block releases it on every
            // exit path.
            lockInitial.lock();

            // The flag is set only after everything has succeeded. A skipped or failed attempt
            // therefore leaves it false, and the next call runs the whole sequence again.
            if (isInitialized) {
                return;
            }

            PathService ps = (PathService) ServiceRegistrar.get().getService(PathService.class);
            // Without an archive the method returns quietly and sets none of the folders, so the
            // getters keep returning null.
            if ((ps.getComponentFrameworkArchivePath() == null) || (!new File(ps.getComponentFrameworkArchivePath().asString()).exists())) {
                String path = (ps.getComponentFrameworkArchivePath() == null) ? null : ps.getComponentFrameworkArchivePath().asString();
                if (log.isEnabled(Level.INFO)) {
                    log.info("Skip loading CF because archieve path not found: " + path);
                }
                return;
            }

            CFUnpacker unpacker = new CFUnpacker(ps.getComponentFrameworkArchivePath(),
                    ps.getComponentFrameworkSharedLibariesPath(),
                    ps.getComponentFrameworkRootPath());

            // Unpacking only happens the first time. A later start reuses the files that were
            // extracted before.
            if (!unpacker.alreadyUnpacked()) {
                unpacker.unpack();
            }

            initialize(ps.getComponentFrameworkSharedLibariesPath(), ps.getComponentFrameworkComponentsPath(),
                    ps.getComponentFrameworkTempPath(), ps.getComponentFrameworkAppPath(),
                    ps.getComponentFrameworkAppMapping());
        } finally {
            lockInitial.unlock();
        }
    }

    /**
     * Loads and initializes the library once; a library that is not there is logged and leaves the host
     * uninitialized.
     */
    public static void initialize(Path libPath, Path extPath, Path tmpPath) {
        try {
            lockInitial.lock();
            if (isInitialized) {
                return;
            }

            tempFolder = (new java.io.File(tmpPath.asString())).getAbsolutePath();
            extFolder = (new java.io.File(extPath.asString())).getAbsolutePath();
            // Unlike the temp and component folders, the shared-library path is allowed to be
            // absent, which leaves libFolder null.
            libFolder = (libPath != null) ? (new java.io.File(libPath.asString())).getAbsolutePath() : null;

            // display debug info about environements
            if (log.isEnabled(Level.DEBUG)) {
                log.debug("Initialize host with ExtFolder: " + extFolder);
            }
            if (log.isEnabled(Level.DEBUG)) {
                log.debug("Initialize host with LibFolder: " + libFolder);
            }
            if (log.isEnabled(Level.DEBUG)) {
                log.debug("Initialize host with TmpFolder: " + tempFolder);
            }
            String ldLibPath = System.getenv().get("LD_LIBRARY_PATH");     
            String javaLibPath = System.getProperty("java.library.path");
            File directory = new File(".");
            if (log.isEnabled(Level.DEBUG)) {
                log.debug("Current directory: " + directory.getAbsolutePath());
            }
            if (log.isEnabled(Level.DEBUG)) {
                log.debug("LD_LIBRARY_PATH: " + ldLibPath);
            }
            if (log.isEnabled(Level.DEBUG)) {
                log.debug("java.library.path: " + javaLibPath);
            }

            // Create temp folder
            (new File(tempFolder)).mkdir();

            //set 'config.lib.path' system property to let component framework know where to look for shared library files
            if (libFolder != null) {
                System.setProperty("config.lib.path", libFolder);
            }
            //load shared library
            LibraryLoader.loadComponentFrameworkLibrary(libFolder);
            //init native logger wrapper before the native side is initialized
            LoggerWrapper.initialize();

            if (log.isEnabled(Level.DEBUG)) {
                log.debug("ComponentFrameworkHostingApplication classloader: " + ComponentFrameworkHostingApplication.class.getClassLoader());
            }

            // The order matters here. The native method can only be bound after the library is
            // loaded, and the logger wrapper must already be in place before the native side
            // starts.
            initialize(extFolder, tempFolder, ComponentFrameworkHostingApplication.class.getClassLoader());
            
            //native environment initialized and loaded
            isInitialized = true;
                    
        } catch (SecurityException secEx) {
            if (log.isEnabled(Level.ERROR)) {
                log.error("Fail to load component framework library.", secEx);
            }
            throw new ComponentFrameworkException(new LocMsg(CFMessages.FAIL_TO_LOAD_WRAPPER), secEx);
        } catch (UnsatisfiedLinkError usfErr) {
            // if enter this exception, it means that there is no shared object file 
            // ignore it and no need to handle it
            if (log.isEnabled(Level.ERROR)) {
                // The error is logged and swallowed. isInitialized stays false, so a later call
                // tries to load the library again.
                log.error("Fail to load component framework library. Reason: ", usfErr);
            }
        } catch (Throwable thr) {
            if (log.isEnabled(Level.ERROR)) {
                log.error("Unknown failure on library loading", thr);
            }
            throw new ComponentFrameworkException(new LocMsg(CFMessages.FAIL_TO_LOAD_WRAPPER), thr);
        } finally {
            lockInitial.unlock();
        }
    }

    /**
     * As the three-path form; once the host is initialized, a non-empty application path becomes the
     * application folder (on every call).
     */
    public static void initialize(Path libPath, Path extPath, Path tmpPath, Path appPath) {
        initialize(libPath, extPath, tmpPath);
        // appFolder stays null when no application path is configured.
        if (isInitialized && appPath != null && appPath.asString() != null && !appPath.asString().isEmpty()) {
            appFolder = (new java.io.File(appPath.asString())).getAbsolutePath();
        }
    }

    /**
     * As the four-path form; once the host is initialized, the application mapping is replaced by the given
     * one.
     */
    public static void initialize(Path libPath, Path extPath, Path tmpPath, Path appPath, Map<String, String> applications) {
        initialize(libPath, extPath, tmpPath, appPath);
        // The application mapping is made visible only after native initialization has
        // returned.
        if (isInitialized) {
            ComponentFrameworkHostingApplication.applications = applications;
        }
    }

    /**
     * This returns null until initialize() has completed successfully.
     */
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

    /**
     * This is implemented in the component framework library and must not be called before that
     * library is loaded.
     */
    protected static native void initialize(String extFolder, String tempFolder, ClassLoader classLoader);

}
