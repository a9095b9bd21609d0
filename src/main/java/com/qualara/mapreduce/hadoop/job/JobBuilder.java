package com.qualara.mapreduce.hadoop.job;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Builds the parts of a job from the class names its properties carry.
 */
public class JobBuilder {
    private static final Logger log = Logger.getLogger(JobBuilder.class);

    /**
     * A new instance of the named class through its no-argument constructor, loaded by the
     * thread's context class loader (else this class's loader); null when the class is unknown,
     * is not a {@code type} or cannot be made.
     */
    public static <T> T makeInstance(String className, Class<T> type) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = JobBuilder.class.getClassLoader();
        }
        try {
            Class<?> cls = Class.forName(className, true, loader);
            if (!type.isAssignableFrom(cls)) {
                if (log.isEnabledFor(Level.WARN)) {
                    log.warn(className + " is not a " + type.getName());
                }
                return null;
            }
            return type.cast(cls.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | LinkageError e) {
            if (log.isEnabledFor(Level.WARN)) {
                log.warn("Cannot make an instance of " + className, e);
            }
            return null;
        }
    }
}
