/*
 * Emits up to a configured number of input records as sort keys so the shuffle can order them for
 * the sampling reducer. init reads the limit from job properties. Without a stream execution, map
 * walks the input iterator itself; otherwise it defers to the superclass, and drainChannel applies
 * the same cap to a record channel. Both loops end in yieldRecord, which needs outputEmitter, so
 * map must capture the emitter before any record is yielded.
 */
package com.qualara.ae.mapreduce.sort.job.computing.sample;

import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.mapreduce.common.sort.SortableBinRecord;
import com.qualara.ae.mapreduce.sort.job.computing.SortMapperCommon;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.functional.Tuple2;

import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Mapper for sampling operation pass. Its output is used to create a file for
 * partitioning in the sort operation.
 */
public class SamplingMapper extends SortMapperCommon<SortableBinRecord, SortableBinRecord> {

    private static final Logger log = Logger.getLogger(SamplingMapper.class);

    /**
     * Stays 0 when the property is missing, so both loops stop before reading any record and
     * nothing is emitted.
     */
    private int maxSamplesNo = 0; //limit of sampled rows

    @Override
    public void init(TaskContext context) {
        super.init(context);
        final String maxSamplesStr = jobProperties.get("records.per.sample");
        if (maxSamplesStr != null) {
            // A non-numeric value throws NumberFormatException here, and init does not catch it.
            maxSamplesNo = Integer.valueOf(maxSamplesStr);
        } else if (log.isEnabledFor(Level.WARN)) {
            log.warn("records.per.sample variable was not set");
        }
    }

    @Override
    protected void drainChannel(final RecordChannel channel) {
        // Fields are resolved from this channel's own data model before any record from it is
        // yielded.
        resolveFields(channel.getDataModel());
        final RecordIterator it = channel.getRecordIterator();
        int i = 0;
        // The counter caps how many records are taken: with a limit of 3 and 10 available, 3 are
        // emitted and the other 7 are never read.
        while (it.hasNext() && i < maxSamplesNo) {
            final Record r = (Record) it.next();
            yieldRecord(r);
            i++;
        }
    }

    @Override
    public void map(Iterator<Tuple2<RecordKeyWritable, BinRecord>> input,
            Emitter<SortableBinRecord, SortableBinRecord> output) {
        // Captured on the first call because yieldRecord takes no emitter argument and reads this
        // field instead.
        if (outputEmitter == null)
            outputEmitter = output;

        if (!isStreamExecution) {
            try {
                resolveFields(inputDM);
                Record rec;
                Tuple2<RecordKeyWritable, BinRecord> pair;
                int i = 0;
                while (input.hasNext() && i < maxSamplesNo) {
                    pair = input.next();
                    // Only the value is sampled and the key is ignored; a value that is not a
                    // Record fails the cast and ends up in the catch below.
                    rec = (Record) pair._2();
                    yieldRecord(rec);
                    i++;
                }
            } catch (Exception e) { // we cannot recover at this point. Let the framework handle this.
                if (log.isEnabledFor(Level.ERROR)) {
                    log.error("Failure : ", e);
                }
                if (jobContext != null) {
                    jobContext.notifyMessage("Sort sample map ", e);
                }
                throw new IllegalStateException(e);
            }
        } else {
            super.map(input, output);
        }
    }

    @Override
    protected void yieldRecord(final Record rec) {
        // The same object serves as key and value, so the shuffle orders samples by the resolved
        // fields and directions, and the reducer receives the sample itself.
        final SortableBinRecord sbr = new SortableBinRecord(fieldsIndexes, directions, rec);
        outputEmitter.emit(sbr, sbr);
    }

}
