/*
 * Spark partition function that runs a reduce task, loaded by class name from broadcast job
 * properties, over records keyed by (task id, key). The first record of a partition gives the task
 * id, which drives init: file-system services are registered and the reducer is created with a
 * task context. That record is then pushed back so it is not lost. The subclass's getReduceExec
 * consumes the records under the user scope built from the properties, writing to an emitter whose
 * collected output is what Spark receives.
 */
package com.qualara.ae.spark.functions;

import com.qualara.ae.filesystem.FileSystemAuth;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.NamedFileSystemProvider;
import com.qualara.ae.hdfs.auth.impl.HdfsAuth;
import com.qualara.ae.orchestrator.engine.impl.NamedFileSystemProviderImpl;
import com.qualara.ae.security.UserScope;
import com.qualara.ae.spark.ListEmitter;
import com.qualara.ae.spark.utils.SparkTaskContext;
import com.qualara.ae.spark.utils.SparkUtils;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.hadoop.job.JobBuilder;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.task.Task;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.classloading.ClassLoadingUtils;
import com.qualara.utilities.collections.PushBackIterator;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.thread.ThreadScope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.spark.Accumulator;
import org.apache.spark.api.java.function.PairFlatMapFunction;
import org.apache.spark.broadcast.Broadcast;

import scala.Tuple2;

/**
 * Reduce function to call reduce of a bound reduce job on a split of a record list grouped
 * by their key.
 *
 * @param <T> the value class.
 */
public abstract class ReduceFunc<T> implements PairFlatMapFunction<
        Iterator<Tuple2<Tuple2<Integer, Binary>, T>>, Binary, Binary> {

    /**
     * The function is serialized to executors together with the broadcast and accumulator
     * references; the static logger is not.
     */
    private static final long serialVersionUID = 1L;
    private static Logger log = Logger.getLogger(ReduceFunc.class);

    private boolean initted;
    protected Broadcast<JobProperties> props;
    protected Task aeReducer = null;

    private Accumulator<Map<String, Integer>> accumulator;

    // Status
    protected int taskId = -1;

    public ReduceFunc(Broadcast<JobProperties> props, Accumulator<Map<String, Integer>> accumulator) {
        this.props = props;
        this.accumulator = accumulator;
    }

    @Override
    public Iterable<Tuple2<Binary, Binary>> call(Iterator<Tuple2<Tuple2<Integer, Binary>, T>> in) throws Exception {

        // An empty partition returns an empty list without init, so no reducer is created for it.
        if (!in.hasNext()) {
            return new ArrayList<>(0);
        }

        // First we need to know the taskId
        if (!initted) {
            Tuple2<Tuple2<Integer, Binary>, T> next = in.next();
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("First record is " + next._1._2);
            }
            // The first element of the key tuple is the task id, and it is read only from this
            // first record.
            taskId = next._1()._1();
            init(taskId);

            // Push back
            List<Tuple2<Tuple2<Integer, Binary>, T>> l = new ArrayList<Tuple2<Tuple2<Integer, Binary>, T>>();
            // The record consumed to read the task id is put back in front of the remaining ones,
            // so the reduce exec still sees the whole partition.
            l.add(next);
            in = new PushBackIterator<>(in, l);
        }

        JobProperties config = props.getValue();
        // A missing root.execution.id gives the empty string.
        String executionId = config.get("root.execution.id", "");

        ListEmitter emitter = SparkUtils.getDefaultEmitter(props.value());

        UserScope.get().doWith(SparkUtils.makeUser(config).withExecutionId(executionId), getReduceExec(in, emitter));

        // doWith returns only after the reduce exec has run, so the emitter already holds this
        // partition's output here.
        return emitter.iterable();
    }

    /**
     * Subclasses supply the work run under the user scope; it gets the iterator, including the
     * pushed-back first record, and the emitter to write to.
     */
    protected abstract ThreadScope.ScopeEx2<Void, IOException, InterruptedException> getReduceExec(
            Iterator<Tuple2<Tuple2<Integer, Binary>, T>> in, ListEmitter emitter);

    protected void init(int taskId) {
        JobProperties config = props.getValue();
        if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("Job Properies " + config);
        }

        // Task information
        String reducerClassName = config.get("ae.reduce.class");
        if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("Using the real reducer: " + reducerClassName);
        }

        // With no reducer class set, file systems are not set up and aeReducer stays null.
        if (reducerClassName != null && !reducerClassName.isEmpty()) {

            setupFileSystem(config);

            // Configure reducer and use context
            aeReducer = JobBuilder.makeInstance(reducerClassName, Task.class);

            // If makeInstance returns null, only a warning is logged and aeReducer stays null.
            if (aeReducer != null) {
                aeReducer.init(buildTaskContext(config, taskId));

            } else {

                if (log.isEnabledFor(Level.WARN)) {
                    log.warn("Unknown reduce class " + reducerClassName);
                }
            }
        } else {
            if (log.isEnabledFor(Level.INFO)) {
                log.info("Empty ae.reduce.class");
            }
        }
    }

    /**
     * Registers file-system services in the ServiceRegistrar; the auth, named-provider and
     * primary-provider registrations are skipped when one is already present.
     */
    public static void setupFileSystem(JobProperties configuration) {

        ServiceRegistrar serviceRegistrar = ServiceRegistrar.get();

        // HdfsAuth is registered only when authentication is kerberos and no FileSystemAuth exists
        // yet.
        if ("kerberos".equals(configuration.get("hadoop.security.authentication"))
                && serviceRegistrar.getServiceOrNull(FileSystemAuth.class) == null) {
            serviceRegistrar.registerService(FileSystemAuth.class, new HdfsAuth());
        }

        // register named fs provider
        serviceRegistrar.registerServiceIfMissing(NamedFileSystemProvider.class,
                new NamedFileSystemProviderImpl());

        // value has the form name@class
        String provider = configuration.get("ae.named.file.systems");

        FileSystemProvider fileSystemProvider = null;
        if (provider != null) {

            String[] split = provider.split("@");
            String providerName = split[0];
            String providerClass = split[1];

            try {
                if (log.isEnabledFor(Level.DEBUG)) {
                    log.debug("Try to initialize filesystem " + providerName + " from class " + providerClass);
                }
                fileSystemProvider = ClassLoadingUtils.makeInstance(FileSystemProvider.class, providerClass);

                // register
                NamedFileSystemProvider namedFileSystemProvider = serviceRegistrar
                        .getService(NamedFileSystemProvider.class);

                namedFileSystemProvider.registerFileSystem(providerName, fileSystemProvider);

                if (log.isEnabledFor(Level.DEBUG)) {
                    log.debug("Instantiated a named file system provider: " + providerName + "->" + providerClass);
                }

            } catch (Exception e) {
                // A failure to create or register the named provider is logged and swallowed, so
                // setup continues with the primary provider.
                if (log.isEnabledFor(Level.ERROR)) {
                    log.error("Cannot instantiate a named file system provider: " + providerName + "->" + providerClass, e);
                }
            }
        }

        // primary file system provider
        String primaryProvider = configuration.get("ae.primary.file.system");
        try {
            // The new instance is registered only if no FileSystemProvider exists yet, so an
            // existing one wins and this one is discarded.
            fileSystemProvider = ClassLoadingUtils.makeInstance(FileSystemProvider.class, primaryProvider);

            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("Instantiated primary file system provider: " + primaryProvider);
            }

            // register
            serviceRegistrar.registerServiceIfMissing(FileSystemProvider.class, fileSystemProvider);

        } catch (Exception e) {
            // A failing primary provider only logs an error; the caller gets no exception.
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("Cannot instantiate primary file system provider: " + primaryProvider, e);
            }
        }

    }

    /**
     * Every task context gets the accumulator passed to the constructor, so all tasks of this
     * function share it.
     */
    private TaskContext buildTaskContext(JobProperties config, int taskId) {
        return new SparkTaskContext(accumulator, taskId, config);
    }

}
