/*
 * Writes the samples it receives, in the order the shuffle delivers them, to one binary file at
 * the configured sampling location, skipping any sample equal to the one just before it. init must
 * run first: it reads the location and fails if it is absent, then registers factories and starts
 * the engine that RecordBinary needs. reduce opens the file, streams each kept value through
 * RecordBinary.write, and closes the stream in a finally block. Nothing is emitted to the task
 * output.
 */
package com.qualara.ae.mapreduce.sort.job.computing.sample;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.mapreduce.common.MapReduceHelpers;
import com.qualara.ae.mapreduce.common.MapReduceTask;
import com.qualara.ae.mapreduce.common.input.NullWritable;
import com.qualara.ae.mapreduce.common.sort.SortableBinRecord;
import com.qualara.datarecord.RecordBinary;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.PollReduce;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Reducer for sampling pass. This implements the logic for determining the
 * limits of each worker's range, which is written out to a special file for
 * the sort operation.
 */
/**
 * There is no magic here. This is just a reducer that uses the sort ability of the map/reduce (part of the shuffle phase), and thus the input doesnt actually need to be sorted as it comes.
 */
public class SamplingReducer
        extends
        MapReduceTask<SortableBinRecord, SortableBinRecord, NullWritable, NullWritable>
        implements
        PollReduce<SortableBinRecord, SortableBinRecord, NullWritable, NullWritable> {

    private static final Logger log = Logger.getLogger(SamplingReducer.class);
    /**
     * Set only in init, which throws when the property is absent, so reduce can rely on it being
     * non-null.
     */
    private String samplingLocation;


    public SamplingReducer() {
        super(false);
    }

    @Override
    public void init(TaskContext context) {
        try {
            super.init(context);
            samplingLocation = jobProperties.get("sampling.location");
            if (samplingLocation == null) {
                if (log.isEnabledFor(Level.WARN)) {
                    log.warn("Invalid sampling location: " + samplingLocation);
                }
                // Thrown inside the try, so the catch below logs it again and wraps it in a second
                // IllegalStateException.
                throw new IllegalStateException("Invalid sampling location: " + samplingLocation);
            }
            MapReduceHelpers.registerFactories(context);
            // we need the engine to write binaries
            MapReduceHelpers.initEngine(context);

        } catch (final Exception ex) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("ERROR", ex);
            }
            if (jobContext != null) {
                jobContext.notifyMessage("Sort sample reduce init ", ex);
            }
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void reduce(Iterator<Tuple2<SortableBinRecord, SortableBinRecord>> input, Emitter<NullWritable, NullWritable> output) {
        if (outputEmitter == null)
            outputEmitter = output;
        // The file system is looked up from the service registry on every reduce call, not cached
        // in init.
        final FileSystemProvider fs = (FileSystemProvider) ServiceRegistrar.get().getService(FileSystemProvider.class);
        OutputStream fsOutputStream = null;
        try {
            // The DataOutputStream below wraps this buffered stream. Closing this stream in
            // finally flushes its buffer to the file, and the DataOutputStream keeps no buffer of
            // its own, so it needs no separate close.
            fsOutputStream = new BufferedOutputStream(fs.createFile(new Path(samplingLocation), true));
            final DataOutput out = new DataOutputStream(fsOutputStream);
            // Only adjacent duplicates are detected, which relies on the shuffle delivering equal
            // samples next to each other. For example, samples A, B, A arrive sorted as A, A, B,
            // and the file gets A then B.
            SortableBinRecord last = null;
            SortableBinRecord sbr;
            // Counts only the samples actually written, so duplicates are excluded from the logged
            // size.
            int count = 0;
            while (input.hasNext()) {
                final Tuple2<SortableBinRecord, SortableBinRecord> tpl = input.next();

                // The value is used; the sampling mapper sends the same object as both key and
                // value.
                sbr = (SortableBinRecord) tpl._2();
                if (!sbr.equals(last)) {
                    last = sbr;
                    RecordBinary.write(sbr, out);
                    count++;
                }
            }
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("Sampling size: " + count);
            }
        } catch (final Exception ex) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("ERROR", ex);
            }
            if (jobContext != null) {
                jobContext.notifyMessage("Sort sample reduce ", ex);
            }
            throw new IllegalStateException(ex);
        } finally {
            // Runs on success and on failure, so the file stream is released even when a write
            // throws.
            IOUtils.close(new Closeable[]{fsOutputStream});
            if (log.isEnabledFor(Level.DEBUG)) {
                // Logged from finally, so this message also appears when writing failed.
                log.debug("Wrote partitioning on: " + samplingLocation);
            }
        }
    }

    /**
     * Nothing to release, because reduce already closes its own output stream.
     */
    @Override
    public void release() {
    }

}
