/*
 * Prepares a MapReduce task process to run the analytic engine, and supplies small helpers for the
 * task. registerFactories first boots or registers the needed services in the process-wide
 * ServiceRegistrar. initEngine then links native libraries from the local cache into the working
 * directory and starts the component framework and the AnalyticEngine, using the PathService
 * registered earlier, which it casts to MRPathService. The static flag asInitialized, set by
 * markAsInitialized, skips both of those steps, and cfInitialized keeps framework start-up to one
 * run per process. Path lookups match suffixes against the task's local cache and fall back to
 * Config-based folders when the cache is empty.
 */
package com.qualara.ae.mapreduce.common;

import com.qualara.ae.afcomponentloader.AFComponentLoaderModule;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.aslfunctionsprovider.AslFunctionsModule;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.componentframework.wrapper.impl.ComponentFrameworkHostingApplication;
import com.qualara.ae.esri.metastore.EsriMetaStoreModule;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.geospatial.GeoSpatialModule;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodata.impl.IODataServiceImpl;
import com.qualara.ae.localclient.LocalClientModule;
import com.qualara.ae.locking.LockManager;
import com.qualara.ae.objectstore.ObjectStoreModule;
import com.qualara.ae.objectstore.ObjectStoreProvider;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.pathservice.PathService;
import com.qualara.ae.pathservice.resolvers.ProjectFileResolver;
import com.qualara.ae.projectversioning.filesystem.FSProjectVersioningModule;
import com.qualara.ae.servicedefs.ServiceDefsModule;
import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService;
import com.qualara.ae.storagemetricsdef.StorageMetricsProvider;
import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.api.DirectorProvider;
import com.qualara.analyticframework.api.pull.KeyedRecord;
import com.qualara.analyticframework.api.pull.KeyedRecordIterator;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.OpaqueVal;
import com.qualara.datarecord.Record;
import com.qualara.geometry.GeometryAPI;
import com.qualara.geometry.impl.EsriGeometryImpl;
import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class MapReduceHelpers {

    private static final Logger log = Logger.getLogger(MapReduceHelpers.class);

    /**
     * The folder suffixes depend on whether os.arch contains "64": "amd64" gives ext_64, lib_64
     * and app_64, while "x86" gives the _32 variants. Cache entries are matched against these
     * suffixes by endsWith.
     */
    private static final String EXT_FOLDER = System.getProperty("os.arch").contains("64") ? "ext_64" : "ext_32";
    private static final String LIB_FOLDER = System.getProperty("os.arch").contains("64") ? "lib_64" : "lib_32";
    private static final String APP_FOLDER = System.getProperty("os.arch").contains("64") ? "app_64" : "app_32";
    /**
     * Suffix that identifies the R archive among the local cache archives; both prepareREngine and
     * getLocalCFAppPath search for it.
     */
    private static final String R_ZIP = "R.zip";
    

    /**
     * The Operating system folder to use.
     */
    private static String OS = "linux";

    // fill OS variable...
    static {
        // Maps os.name to the OS folder name. That name is used in the Config fallback paths and
        // to choose between ln and mklink. zLinux, AIX and Linux must match exactly, while Windows
        // is matched by substring, ignoring case. Linux on a PPC os.arch becomes plinux, and an
        // unknown name keeps the default "linux" after a warning.
        String osName = System.getProperty("os.name");
        if (osName.equals("zLinux"))
            OS = "zlinux";
        else if (osName.toLowerCase().contains("windows")) {
            OS = "windows";
        } else if (osName.equals("AIX")) {
            OS = "aix";
        } else if (osName.equals("Linux")) {
            OS = "linux";
            if (System.getProperty("os.arch").toUpperCase().contains("PPC")) {
                OS = "plinux";
            }
        } else if (log.isEnabledFor(Level.WARN)) {
            log.warn("Unknown OS: " + osName);
        }
        
        if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("Binaries taken for OS " + OS + " full OS name: " + osName);
        }
    }

    /**
     * Set only after the hosting application and the engine have both initialized, so a later
     * initEngine call in the same JVM skips them. If either call throws, the flag stays false and
     * the next call retries.
     */
    private static boolean cfInitialized = false;

    /**
     * Once true, initEngine does nothing and registerFactories only loads the thread's Config. No
     * shown code resets it to false.
     */
    private static boolean asInitialized = false;

    /**
     * Links targetFolder/<source name> to sourceFile with "ln -s source target", or with "cmd /C
     * mklink target source" on Windows, where mklink takes the link path first. The exit code is
     * not read, so a link that already exists or cannot be created raises no error here.
     */
    private static void createSymLink(File sourceFile, File targetFolder) throws IOException {
        String targetFileStr = targetFolder.getAbsolutePath() + File.separatorChar + sourceFile.getName();
        String sourceFileStr = sourceFile.getAbsolutePath();
        String[] commands = new String[] { "ln", "-s", sourceFileStr, targetFileStr };
        if (OS.equalsIgnoreCase("windows")) {
            commands = new String[] { "cmd.exe", "/C", "mklink", targetFileStr, sourceFileStr };
        }
        Runtime runtime = Runtime.getRuntime();
        Process p = runtime.exec(commands);
        try {
            // Waits for the child process so that the link is in place before the caller goes on.
            // An interrupt is logged and swallowed, and the thread's interrupt flag is not
            // restored.
            p.waitFor();
        } catch (InterruptedException e) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error(e);
            }
        } finally {
            // Closes all three pipes of the child process whether or not the wait succeeded.
            p.getOutputStream().close();
            p.getInputStream().close();
            p.getErrorStream().close();
        }
    }

    /**
     * After this call, initEngine and registerFactories skip library linking and service
     * registration for the rest of the process.
     */
    public static void markAsInitialized() {
        MapReduceHelpers.asInitialized = true;
    }
    
    /**
     * The cast at the framework start needs the PathService to be an MRPathService, which
     * registerFactories registers when none exists, so registerFactories must run first. Libraries
     * are linked into the working directory before the framework starts. On every call while
     * asInitialized is false, both linking steps run again, even after cfInitialized is set.
     */
    public static void initEngine(TaskContext context) throws IOException {
        if (!asInitialized) { // Skip library loading if environment is
                              // initialized...
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("Current pid:" + getTaskPid());
            }
            JobProperties props = context.getJobProperties();
            // Returns "" when the cache holds files but none ends with the lib folder suffix.
            // prepareCFLibraries then finds that new File("") is not a directory and only logs a
            // warning.
            String localLibCacheFolder = getLocalCacheLibFolder(context);
            String cfAppPath = getLocalCFAppPath(context);
            Map<String, String> applications = getApplications(context);
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("Set lib folder to: " + localLibCacheFolder);
            }
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("Set CF App to: " + cfAppPath);
            }
            
            prepareCFLibraries(localLibCacheFolder);
            prepareREngine(context);
            if (!cfInitialized) {
                PathService ps = ServiceRegistrar.get().getService(PathService.class);
                AEMapReduceConfig frameworkConfig = new AEMapReduceConfig(props);

                // Working directory ".", the CF components path taken from MRPathService, the
                // engine temp path, the CF app path, and a map from each cached .zip archive name
                // to its parent folder.
                ComponentFrameworkHostingApplication.initialize(new Path("."),
                        ((MRPathService) ps).getComponentFrameworkComponentsPath(), ps.getAnalyticEngineTempPath(),
                        new Path(cfAppPath), applications);
                ServiceRegistrar.get().getService(AnalyticEngine.class).initEnvironment(frameworkConfig);
                cfInitialized = true;
            }
        }
    }
    
    /**
     * Uses the first cache archive whose path ends with R.zip and expects an "R" folder inside it.
     * For example, "/cache/R.zip" gives the source "/cache/R.zip/R". If no such archive or folder
     * exists, nothing is linked.
     */
    private static void prepareREngine(TaskContext context) throws IOException {
        String path = null;
        Collection<String> caches = context.getLocalCacheArchives();
        if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("catches:" + caches);
        }
        if (caches != null && caches.size() > 0) {
            for (String cache : caches) {
                if (cache.endsWith(R_ZIP)) {
                    path = cache;
                    break;
                }
            }
        }
 
        if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("path:" + path);
        }
      
        if (path != null) {
            String source = path + File.separatorChar + "R";
            if ((new File(source)).exists()) {
                String[] shared = null;
                File lib = null;
                if (OS.equalsIgnoreCase("windows")) {
                    // On Windows the DLLs come from R/bin/x64 or R/bin/i386, chosen by os.arch;
                    // elsewhere shared objects come from R/lib.
                    String bitsFolder = System.getProperty("os.arch").contains("64") ? "x64" : "i386";
                    lib = new File(source + File.separatorChar + "bin" + File.separatorChar + bitsFolder);
                    shared = lib.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // Matches by substring, so "Rblas.dll" is accepted, and so is any name
                            // that merely contains ".dll".
                            return name.indexOf(".dll") != -1;
                        }
                    });
                } else {
                    lib = new File(source, "lib");
                    shared = lib.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // Matches by substring, so versioned names such as "libR.so.1" are
                            // also linked.
                            return name.indexOf(".so") != -1;
                        }
                    });
                }

                // File.list returns null when the folder is missing or cannot be read; in that
                // case nothing is linked.
                if (shared != null) {
                    File cwd = new File(".");
                    for (String libFileName : shared) {
                        MapReduceHelpers.createSymLink(new File(lib, libFileName), cwd);
                    }
                }
            }
        }
    }
    /**
     * Each service is booted or registered only when absent. Services registered beforehand are
     * kept, and repeated calls add nothing. Config gives the calling task's thread the job properties
     * on every call, even when asInitialized skips registration; the server's settings stay.
     */
    public static void registerFactories(TaskContext context) {
        if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("Register factories on context " + context);
        }
        JobProperties props = context.getJobProperties();

        if (!asInitialized) { // Skip service registration if initialized...
            ServiceRegistrar reg = ServiceRegistrar.get();
            // LockManager serves as the check for whether ServiceDefsModule has already been
            // booted.
            if (reg.getServiceOrNull(LockManager.class) == null) {
                new ServiceDefsModule().boot();
            }

            // Registers an MRPathService built from the AF and CF component paths found in the
            // local cache. initEngine later depends on this concrete type.
            if (reg.getServiceOrNull(PathService.class) == null) {
                ServiceRegistrar
                        .get()
                        .registerService(
                                PathService.class,
                                new MRPathService(new Path(getLocalAFComponentsPath(context)), new Path(
                                        getLocalCFComponentsPath(context))));
            }

            // The loader module is booted when either of the two providers is missing.
            if (reg.getServiceOrNull(ComponentProvider.class) == null
                    || reg.getServiceOrNull(DirectorProvider.class) == null)
                new AFComponentLoaderModule().boot();

            if (reg.getServiceOrNull(ProjectFileResolver.class) == null)
                new FSProjectVersioningModule().boot();

            if (reg.getServiceOrNull(FunctionHolder.class) == null)
                new AslFunctionsModule().boot();

            if (reg.getServiceOrNull(ObjectStoreProvider.class) == null)
                new ObjectStoreModule().boot();

            if (reg.getServiceOrNull(LocalClientService.class) == null)
                new LocalClientModule().boot();

            if (reg.getServiceOrNull(AnalyticEngine.class) == null)
                ServiceRegistrar.get().registerService(AnalyticEngine.class, new AnalyticEngine());

            // The geometry implementation is registered before GeoSpatialModule boots, and that
            // module is booted only in this branch.
            if (reg.getServiceOrNull(GeometryAPI.class) == null) {
                ServiceRegistrar.get().registerService(GeometryAPI.class, new EsriGeometryImpl());
                new GeoSpatialModule().boot();
            }

            if (reg.getServiceOrNull(IODataService.class) == null)
                ServiceRegistrar.get().registerService(IODataService.class, new IODataServiceImpl());

            // Any Throwable from booting, including linkage errors, is logged as a warning and
            // registration continues, so CoordinateSystemSearchService may stay unregistered.
            if (reg.getServiceOrNull(CoordinateSystemSearchService.class) == null) {
                try {
                    new EsriMetaStoreModule().boot();
                } catch (Throwable e) { // ESRI dependencies may be unavailable
                    if (log.isEnabledFor(Level.WARN)) {
                        log.warn("Unable to load ESRI dependencies", e);
                    }
                }
            }
            
            // A new provider is bound to this context. An existing MRStorageMetricsProvider is
            // rebound to the current context instead, and a provider of any other type is left as
            // it is.
            if (reg.getServiceOrNull(StorageMetricsProvider.class) == null)
                ServiceRegistrar.get().registerService(StorageMetricsProvider.class, new MRStorageMetricsProvider(context));
            else if (reg.getService(StorageMetricsProvider.class) instanceof MRStorageMetricsProvider) {
                MRStorageMetricsProvider storageMetrics = (MRStorageMetricsProvider)reg.getServiceOrNull(StorageMetricsProvider.class);
                storageMetrics.setContext(context);
            }
        }
        // Load Config Properties from Job properties.
        Properties configProperties = new Properties();
        // Every job property is copied. Properties is a Hashtable, so a null key or value makes
        // put throw NullPointerException.
        for (Pair<String, String> pair : props) {
            configProperties.put(pair.getKey(), pair.getValue());
        }
       
        Config.loadForThread(configProperties);
    }

    /**
     * Returns the first cache file ending with ext_64 or ext_32. The Config fallback, which is the
     * bin path with the OS and ext folder parts appended (for example "linux" and "ext_64"),
     * applies only when the cache list is null or empty. A non-empty cache with no matching entry
     * yields "".
     */
    public static String getLocalCFComponentsPath(TaskContext context) {
        String cfPath = "";
        Collection<String> caches = context.getLocalCacheFiles();
        if (caches != null && caches.size() > 0) {
            for (String cachePathFile : caches) {
                if (cachePathFile.endsWith(EXT_FOLDER)) {
                    return cachePathFile;
                }
            }
        } else {
            if (log.isEnabledFor(Level.WARN)) {
                log.warn("Fail to get CF components path. Try to get it from Config... ");
            }
            cfPath = new Path(Config.getString(Names.COMPONENT_FRAMEWORK_BIN_PATH)).appendPart(OS).appendPart(EXT_FOLDER)
                    .asString();
        }
        return cfPath;
    }

    /**
     * Method retrieving the applications (archive names and local parent paths).
     * 
     * @param context
     *            task context instance.
     * @return Map of archive name and local path.
     * @throws IOException
     *             In case of errors.
     */
    private static Map<String, String> getApplications(TaskContext context) throws IOException {

        String path = null;
        String name = null;

        Map<String, String> applications = new HashMap<String, String>();
        Collection<String> caches = context.getLocalCacheArchives();

        if (caches != null && caches.size() > 0) {
            for (String cachePathFile : caches) {

                // We consider that the archive are zip files...
                if (cachePathFile.endsWith(".zip")) {

                    Path outputPath = new Path(cachePathFile);
                    path = outputPath.dropLast().asString();
                    name = outputPath.lastPart();
                    applications.put(name, path);
                }
            }
        }
        return applications;
    }

    /**
     * Get the local CF path (applications).
     * 
     * @param context
     *            MapReduce context.
     * @return the local CF application path.
     * @throws IOException
     *             Whenever we are unable to access to the distributed cache.
     */
    public static String getLocalCFAppPath(TaskContext context) throws IOException {
        String cfPath = "";
        Collection<String> caches = context.getLocalCacheArchives();
        if (caches != null && caches.size() > 0) {
            for (String cachePathFile : caches) {
                if (cachePathFile.endsWith(R_ZIP)) {

                    Path outputPath = new Path(cachePathFile);
                    cfPath = outputPath.dropLast().asString();
                    break;
                }
            }
        }

        // If we were not able to find it then try by using the Local cache
        // files...
        if (StringUtils.isEmpty(cfPath)) {
            caches = context.getLocalCacheFiles();
            if (caches != null && caches.size() > 0) {
                if (log.isEnabledFor(Level.DEBUG)) {
                    log.debug("Local cache has " + caches.size() + " items");
                }
                for (String cachePathFile : caches) {
                    if (cachePathFile.endsWith(APP_FOLDER)) {
                        return cachePathFile;
                    }
                }
            } else {
                if (log.isEnabledFor(Level.WARN)) {
                    log.warn("Fail to get CF app path. Try to get it from Config... ");
                }
                cfPath = new Path(Config.getString(Names.COMPONENT_FRAMEWORK_BIN_PATH)).appendPart(OS)
                        .appendPart(APP_FOLDER).asString();
            }
        }
        return cfPath;
    }

    /**
     * Get the local AF path (applications).
     * 
     * @param context
     *            MapReduce context.
     * @return the local AF path.
     */
    private static String getLocalAFComponentsPath(TaskContext context) {
        String afPath = "";
        // The suffix to match is the last part of the af.components.path job property; the first
        // cache file ending with it is returned.
        Path p = new Path(context.getJobProperties().get(Names.ANALYTIC_FRAMEWORK_BIN_PATH));
        Collection<String> caches = context.getLocalCacheFiles();
        if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("ANALYTIC_FRAMEWORK_BIN_PATH " + afPath);
        }
        if (caches != null && caches.size() > 0) {
            for (String cachePathFile : caches) {
                if (log.isEnabledFor(Level.DEBUG)) {
                    log.debug("Cache file " + cachePathFile);
                }

                if (cachePathFile.endsWith(p.lastPart())) {
                    return cachePathFile;
                }
            }
        } else {
            if (log.isEnabledFor(Level.WARN)) {
                log.warn("Fail to get AF components path. Try to get it from Config... ");
            }
            // The fallback reads the bin path from Config, not from the job properties, and a
            // non-empty cache with no match returns "".
            afPath = new Path(Config.getString(Names.ANALYTIC_FRAMEWORK_BIN_PATH)).asString();
        }
        return afPath;
    }

    /**
     * Follows the same pattern as the CF components lookup, but with the lib_64 or lib_32 suffix.
     * The debug line is reached only when no cache entry matched.
     */
    public static String getLocalCacheLibFolder(TaskContext context) throws IOException {
        String cfPath = "";
        Collection<String> caches = context.getLocalCacheFiles();
        if (caches != null && caches.size() > 0) {
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("Local cache has " + caches.size() + " items");
            }
            for (String cachePathFile : caches) {
                if (cachePathFile.endsWith(LIB_FOLDER)) {
                    return cachePathFile;
                }
            }
        } else {
            if (log.isEnabledFor(Level.WARN)) {
                log.warn("Fail to get CF lib path. Try to get it from Config... ");
            }
            cfPath = new Path(Config.getString(Names.COMPONENT_FRAMEWORK_BIN_PATH)).appendPart(OS)
                    .appendPart(LIB_FOLDER).asString();
        }
        if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("cfPath:" + cfPath);
        }
        return cfPath;
    }

    /**
     * Links each regular file in the folder, other than names ending with .crc, into the working
     * directory. Subfolders are skipped. A null path does nothing, and a path that is not a
     * directory only logs a warning.
     */
    private static void prepareCFLibraries(String localLibCacheFolder) throws IOException {
        File workDir = new File(".");
        if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("Working Dir " + workDir.getAbsolutePath());
        }
        if (localLibCacheFolder != null) {
            File libFolder = new File(localLibCacheFolder);
            if (libFolder.isDirectory()) {
                String[] childs = libFolder.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return !name.endsWith(".crc");
                    }
                });
                for (String name : childs) {
                    File sourceFile = new File(libFolder.getAbsolutePath() + File.separatorChar + name);
                    if (sourceFile.isFile()) {
                        createSymLink(sourceFile, workDir);
                    }
                }
            } else if (log.isEnabledFor(Level.WARN)) {
                log.warn("CF Lib cache path " + localLibCacheFolder + " is not a folder");
            }
        }
    }

    /**
     * helper to create a data channel stored in the shared data path.
     * 
     * @param sharedDataPath
     *            the path to shared data.
     * @param sharedName
     *            the name to give to the shared data.
     * @param fs
     *            - filesystem to use.
     * @return the loaded channel.
     */
    public static RecordChannel makeSharedDataChannel(final Path sharedDataPath, final String sharedName,
            FileSystemProvider fs) {
        // A null path returns null without touching the file system.
        if (sharedDataPath != null) {
            InputStream in = null;
            try {
                in = new BufferedInputStream(fs.readFile(sharedDataPath));
                // The whole file is read into memory here, so the stream can be closed in the
                // finally block before the channel is ever used. All iterators and records share
                // this one array.
                final byte[] buf = IOUtils.toRawBytes(in);
                return new RecordChannel() {
                    @Override
                    public DataModel getDataModel() {
                        // Builds a new model on each call: one field named sharedName, with
                        // unknown storage and a typeless measure.
                        return new DataModel() {
                            {
                                fields = new Fields() {
                                    {
                                        addField(new Field() {
                                            {
                                                name = sharedName;
                                                storage = Storage.UNKNOWN;
                                                measure = Measure.TYPELESS;
                                            }
                                        });
                                    }
                                };
                            }
                        };
                    }

                    @Override
                    public String getName() {
                        return sharedName;
                    }

                    @Override
                    public KeyedRecordIterator getRecordIterator() {
                        // Each call returns a new iterator with its own flag, so the channel can
                        // be read more than once and each read yields one record.
                        return new KeyedRecordIterator() {
                            @Override
                            public float getProgress() {
                                // Progress goes from 0 before the single record is taken to 1
                                // after it.
                                return hasNext ? 0 : 1;
                            }

                            @Override
                            public boolean hasNext() {
                                return hasNext;
                            }

                            @Override
                            public KeyedRecord next() {
                                // next() does not check the flag, so calling it again still
                                // returns another record holding the same bytes.
                                hasNext = false;
                                return new KeyedRecord("mapperSharedData", new Record() {
                                    @Override
                                    public int getNumFields() {
                                        return 1;
                                    }

                                    @Override
                                    public DataVal getField(int iField) {
                                        // The index is ignored. Each call wraps the shared array
                                        // in a new buffer, so positions are independent but the
                                        // content is shared.
                                        return new OpaqueVal(ByteBuffer.wrap(buf));
                                    }
                                });
                            }

                            private boolean hasNext = true;
                        };
                    }
                };
            }
            finally {
                IOUtils.close(in);
            }
        }
        return null;
    }

    public static Path makeTempDataLocation(String executionId) {
        // Delegates to the PathService that registerFactories put in the registry.
        return ((PathService) ServiceRegistrar.get().getService(PathService.class))
                .getProjectTempDataLocation(executionId);
    }
    
    public static Path makeTempDataModelLocation(String executionId) {
        return ((PathService) ServiceRegistrar.get().getService(PathService.class))
                .getProjectTempDataModelLocation(executionId);
    }
    
    /**
     * Produces the name of the job
     * 
     * @param consumer
     *            the consumer that issued the execution.
     * @param user
     *            the user that issued the execution
     * @param name
     *            the name of the execution.
     * @return the "jobName" to use in hadoop.
     */
    public static String jobName(String consumer, String user, String name) {
        // For example, ("c", "u", "n") gives "AS/c/u/n". The parts are not escaped, so a slash
        // inside a part adds extra segments.
        return "AS/" + consumer + "/" + user + "/" + name;
    }

    /**
     * Return the Task PID by parsing the Management information.
     * 
     * @return the PID if any or null otherwise
     */
    public static String getTaskPid() {
        // The runtime name is commonly "pid@host", so "4242@node1" gives "4242". Without an '@',
        // indexOf returns -1, substring throws, and the method returns null.
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        String name = runtime.getName();
        try {
            return name.substring(0, name.indexOf('@'));
        }
        catch (Exception e) {
            return null;
        }
    }
    
}
