package com.qualara.ae.spark;

import com.qualara.mapreduce.job.JobResources;

import org.apache.spark.api.java.JavaSparkContext;

/**
 * Hands a job's libraries and shared files to the Spark context, so its tasks can load them.
 */
public class DependencyResolver {

    /** Adds the class-path files as jars and the shared files as files; null adds nothing. */
    public static void loadHdfsLibraries(JavaSparkContext context, JobResources resources) {
        if (resources == null) {
            return;
        }
        if (resources.getClassPathFiles() != null) {
            for (String jar : resources.getClassPathFiles()) {
                context.addJar(jar);
            }
        }
        if (resources.getSharedFiles() != null) {
            for (String file : resources.getSharedFiles()) {
                context.addFile(file);
            }
        }
    }
}
