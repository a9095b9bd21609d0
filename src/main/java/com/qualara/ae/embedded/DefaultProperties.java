/*
 * Builds the settings an embedded engine starts from. The no-argument constructor fills in fixed
 * defaults for paths, pool and thread sizes, cache sizes, the module list and Spark, then adds
 * Spark paths from the SPARK_HOME and PYSPARK_PYTHON environment variables when they are set. The
 * copying constructor lays caller-supplied properties over those defaults, then lets a spark.conf
 * file found through the config.folder.path system property adjust the Spark master. Each later
 * source wins: defaults, then caller values, then spark.conf.
 */
package com.qualara.ae.embedded;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides the default setting of the embedded properties.
 */
public class DefaultProperties extends Properties {

    private static final long serialVersionUID = 4910491268788324450L;
    private static final Logger log = LogManager.getLogger(DefaultProperties.class);

    /**
     * All values are stored as strings; a later setProperty for the same key replaces the earlier
     * value.
     */
    public DefaultProperties() {
        setProperty("root.folder.path",  "analytic-root");
        setProperty("external.modules.path", "modules");
        setProperty("ae.temp.path", "as/tmp");
        setProperty("af.temp.path", "as/af/tmp");
        setProperty("af.components.path", "as/af/components");
        setProperty("af.warn.messages.as.errors", "false");
        // 33554432 is 32 * 1024 * 1024, so the default cache is 32 MiB.
        setProperty("af.io.cache.size", "33554432"); // size in bytes of the local io cache
        setProperty("component.framework.bin.path", "as/cf");
        setProperty("component.framework.temp.path", "as/cf");
        setProperty("component.framework.max.threads", "2");
        setProperty("component.framework.max.cache", "64");
        setProperty("orchestrator.thread.pool", "2");
        setProperty("local.ensembler.pool","1");
        setProperty("mapred.ensembling.limit", "1");
        setProperty("split.reducers", "-1");
        setProperty("split.sort.mb", "128");

        // configuration for ESRI Component
        setProperty("esri.temp.path", "as/af/tmp");
        
        // configuration for synthetic MMR
        setProperty("mmr.threads", "2");
        // 10485760 is 10 * 1024 * 1024.
        setProperty("mmr.synthetic.block.size", "10485760");
        
        // One comma-separated string with no spaces between entries; the names are kept exactly as
        // written and in this order.
        setProperty("ae.modules", "servicedefs," +
                "afcomponentloader," +
                "pathservice," +
                "objectstore," +
                "localfilesystem," +
                "notification," +
                "monitoring," +
                "defaultenvselector," +
                "orchestrator," +
                "localClient," +
                "aslfunctionsprovider," +
                "validation," +
                "iodata," +
                "esrimetastore," +
                "regexparser," +
                "asbfparser," +
                "delimitedparser," +
                "fixedparser," +
                "excelparser," +
                "fsdataconverterstore," +
                "binningexecutionshell," +
                "hadoopmapreduce," +
                "mapreducepsm," +
                "mapreducesplitfile," +
                "mapreducedataparallel," +
                "mapreducesort," +
                "mapreduceunion," +
                "mapreducejoin," +
                "mapreducenonequijoin," +
                "mapreducetaskparallel," +
                "m3rmapreduce," +
                "binreadwriteinjector," +
                "geospatial," +
                "geodatareadprovider," +
                "shapefileparser," +
                "esridataparser," +
                "execplanreporting," +
                "pcsautodection," +
                "esrimapservicesclient," +
                "sqltransformationenv," +
                "asbfwriter," +
                "csvwriter," +
                "jsonwriter," +
                "savwriter," +
                "mapreduceta," +
                "talanguage," +
                "sparkmapreduce," +
                "pyspark," +
                "pysparkshell," +
                "sparkml," +
                "sparkmlshell");

        // This default can be replaced by the caller's properties or by spark.conf, and can get a
        // retry count appended in overrideFromSparkConf.
        setProperty("spark.context.master", "local[2]");

        // set up the preferred mapreduce implementation
        setProperty("preferred.mapreduce", "m3r");

        // force embedded mode
        setProperty("is.embedded.as", "true");
        
        // System.getenv can throw SecurityException under a security manager; catching it lets
        // construction finish without the setting. For example, SPARK_HOME=/opt/spark on Unix
        // gives /opt/spark/python.
        try {
            String spark_home = System.getenv("SPARK_HOME");
            if(spark_home != null) {
                String spark_python_lib_path = spark_home + File.separatorChar + "python";
                setProperty("spark.python.lib.path", spark_python_lib_path);
            }
        } catch(SecurityException ex) {
            if(log.isEnabled(Level.ERROR)) log.error("failed to set SPARK_HOME", ex);
        }
        
        try {
            String pyspark_python = System.getenv("PYSPARK_PYTHON");
            if(pyspark_python != null) {
                // Stored only when the variable is set, so no key exists otherwise.
                setProperty("spark.driver.python", pyspark_python);
            }
        } catch(SecurityException ex) {
            if(log.isEnabled(Level.ERROR)) log.error("failed to set SPARK_HOME", ex);
        }

    }

    /**
     * this() must run first so the defaults exist; putAll then replaces any default with the same
     * key, and spark.conf is applied last so it overrides both.
     */
    public DefaultProperties(Properties newProps) {
        this();
        putAll(newProps);
        overrideFromSparkConf();
    }
    
    /**
     * Reads <config.folder.path>/spark-conf/spark.conf. If the system property is unset nothing
     * changes; if the file is missing or unreadable the outer catch logs the error and the
     * properties are left as they were.
     */
    private void overrideFromSparkConf() {
        try {
            String path = System.getProperty("config.folder.path");
            if(path != null) {
                File f = new File(path + File.separator + "spark-conf" + File.separator + "spark.conf");
                Properties sparkProps = new Properties();
                try (FileInputStream in = new FileInputStream(f)) {
                    sparkProps.load(in);
                }
                // A master in spark.conf replaces whatever value came from the defaults or the
                // caller.
                Object contextMasterObj = sparkProps.get("spark.context.master");
                if(contextMasterObj != null) {
                    put("spark.context.master", contextMasterObj.toString());
                }
                Object maxFailures = sparkProps.get("spark.task.maxFailures");
                if(maxFailures != null) {
                    // if running in local mode then add the number of task retries to the master setting
                    try {
                        // A non-numeric value throws NumberFormatException, caught below, so the
                        // master set just above is kept unchanged.
                        int maxFailCount = Integer.parseInt(maxFailures.toString());
                        String contextMaster = get("spark.context.master").toString();
                        // Splitting on '[', ',' and ']' lets only a single-argument local master
                        // through: "local[2]" yields "local" and "2", so with maxFailures 4 it
                        // becomes "local[2,4]". "local[2,3]" yields three tokens and a master such
                        // as "yarn" yields one, so both are left untouched, and a retry count is
                        // never appended twice.
                        StringTokenizer tok = new StringTokenizer(contextMaster, "[,]");
                        if(2 == tok.countTokens()) {
                            if(tok.nextToken().equals("local")) {
                                String adjustedContextMaster = "local[" + tok.nextToken() + "," + maxFailCount + "]";
                                put("spark.context.master", adjustedContextMaster);
                                if(log.isEnabled(Level.DEBUG)) log.debug("Adjusting spark.context.master to add task retry configuration: was:" + contextMaster + ", now:" + adjustedContextMaster);
                            }
                        }
                    } catch(Exception ex) {
                        if(log.isEnabled(Level.ERROR)) log.error("failed to reconfigure spark.context.master with task retries", ex);
                    }
                }
            }
        } catch(Exception e) {
            if(log.isEnabled(Level.ERROR)) log.error("failed to override spark configuration from spark.conf", e);
        }
    }

}
