package com.qualara.ae.spark;

import com.qualara.ae.spark.utils.BinaryKryoRegistrator;
import com.qualara.utilities.config.Config;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaSparkContext;

/**
 * Owner of the Spark context the server shares: made on first use with the master of
 * "spark.context.master" (default "local[2]"), stopped by {@link #stopSparkContext()}.
 */
public class SparkJobRunner {
    private static final Logger log = Logger.getLogger(SparkJobRunner.class);

    private static JavaSparkContext context;

    public static synchronized JavaSparkContext getSparkContext() {
        if (context == null) {
            SparkConf conf = new SparkConf()
                .setMaster(Config.getString("spark.context.master", "local[2]"))
                .setAppName(Config.getString("spark.app.name", "analytic-server"))
                // The web UI needs a servlet container the server does not carry.
                .set("spark.ui.enabled", "false")
                // Map-reduce keys and values are Binary, not Serializable: Kryo moves them.
                .set("spark.serializer", "org.apache.spark.serializer.KryoSerializer")
                .set("spark.kryo.registrator", BinaryKryoRegistrator.class.getName());
            context = new JavaSparkContext(conf);
            if (log.isEnabledFor(Level.INFO)) {
                log.info("Spark context " + context.version() + " started on " + context.master());
            }
        }
        return context;
    }

    public static synchronized void stopSparkContext() {
        if (context != null) {
            context.stop();
            context = null;
        }
    }
}
