package com.qualara.ae.spark.caching;

import com.qualara.mapreduce.Binary;

import java.io.Closeable;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.spark.api.java.JavaPairRDD;

/**
 * responsible for storing the javaPair RDD and implementing the Closeable interface in order to close the JavaPairRDD on calling the close() operation.
 */
public class CloseableRDD implements Closeable {
    private static final Logger log=Logger.getLogger(CloseableRDD.class);
    private JavaPairRDD<Binary, Binary> javaPair;

    /**
     * Constructor.
     *
     * @param javaPair - the RDD object to store.
     */
    public CloseableRDD(JavaPairRDD<Binary, Binary> javaPair) {
        this.javaPair = javaPair;
    }

    /**
     * Closes current JavaPairRDD.
     *
     * @throws IOException
     */
    public void close() throws IOException {
        // Passing true blocks until Spark has removed all blocks, so storage is freed by the time
        // close returns.
        javaPair.unpersist(true);
        // The guard avoids building the message string when debug logging is off.
        if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("Unpersist RDD with id " + javaPair.id());
        }
    }

}
