/*
 * Reduces partitioned, sorted records in one of two ways: it wraps them in a data channel and
 * writes them out directly, or, when a reducer execution stream is configured, it hands them to
 * the superclass's stream processing. init loads the input data model and the optional stream from
 * files named in job properties, then sets up factories and the engine; any failure is logged and
 * rethrown as IllegalStateException. reduce captures the emitter on its first call, and
 * drainChannel builds a writing stream over a channel and runs it to completion.
 */
package com.qualara.ae.mapreduce.sort.job.computing.sort;

import com.qualara.ae.mapreduce.common.MapReduceHelpers;
import com.qualara.ae.mapreduce.common.PollReducerBase;
import com.qualara.ae.mapreduce.common.input.Text;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.mapreduce.common.sort.DualSortableBinRecord;
import com.qualara.analyticframework.api.StreamExecutor;
import com.qualara.analyticframework.api.pull.CustomRecordChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.datamodel.DataModel;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.functional.Tuple2;

import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Reducer for sort operation.
 */
public class SortReducer extends PollReducerBase<DualSortableBinRecord, BinRecord, Text, BinRecord> {

    private static final Logger log = Logger.getLogger(SortReducer.class);

    /**
     * True only when execution.xml.reducer is set, and it decides which path reduce takes.
     */
    private boolean isStreamExecution = false;
    private ExecutionStream stream;
    private DataModel inputDM;

    @Override
    public void init(TaskContext context) {
        try {
            super.init(context);
            // The default of "0" turns off the startup-delay log; non-numeric text throws and is
            // wrapped by the catch below.
            final long jobStartedTimestamp = Long.valueOf(jobProperties.get("jobstarter.timestamp", "0"));
            if (jobStartedTimestamp > 0 && log.isEnabledFor(Level.DEBUG)) {
                log.debug("Reducer init after " + (System.currentTimeMillis() - jobStartedTimestamp) +
                        " ms job started - (assuming clocks synchronized)");
            }

            String strStreamPath = jobProperties.get("execution.xml.reducer");
            inputDM = PropertyUtils.readFileDataModel(jobProperties, "input.data.model.reducer", fs);
            isStreamExecution = strStreamPath != null;

            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("Sort Reducer Execution stream path: " + strStreamPath);
            }
            if (isStreamExecution) {
                stream = PropertyUtils.readFileExecutionStream(jobProperties, "execution.xml.reducer", fs);
                // Wraps the loaded stream in an anonymous subclass whose instance initializer runs
                // after the constructor and sets applicationInputContainers from
                // makeApplicationInputContainers with the argument "Reduce".
                stream = new ExecutionStream(stream) {
                    {
                        applicationInputContainers = SortReducer.this.makeApplicationInputContainers("Reduce");
                    }
                };
            }

            MapReduceHelpers.registerFactories(context);
            // we need the engine to write binaries
            MapReduceHelpers.initEngine(context);

        } catch (final Exception ex) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("ERROR", ex);
            }
            if (jobContext != null) {
                jobContext.notifyMessage("Sort reduce init ", ex);
            }
            throw new IllegalStateException(ex);
        }
    }

    @Override
    protected ExecutionStream getStream() {
        return stream;
    }

    @Override
    protected void drainChannel(final RecordChannel channel) {
        //do not write the data record (containing pushback) when stream runs INSIDE Sort of data itself
        boolean dataRecs = !(channel instanceof CustomRecordChannel);
        // The writing stream is built around the given channel, and its executor runs to
        // completion before drainChannel returns.
        final ExecutionStream writingStream = getWritingStream(dataRecs, channel);
        final StreamExecutor af = getAFExecutor(writingStream);
        af.executeAndTerminate();
    }

    @Override
    public void reduce(Iterator<Tuple2<DualSortableBinRecord, BinRecord>> input,
            Emitter<Text, BinRecord> output) {
        // lazy init, we cannot have output objects beforehand
        if (outputEmitter == null)
            outputEmitter = output;

        if (!isStreamExecution) {
            // In this branch init never loaded a stream, so isMultiPass receives null; the records
            // are wrapped in a channel named "out" using the model from init.
            drainChannel(makeDataChannel(input, inputDM, "out", isMultiPass(stream)));
        } else {
            // In stream mode the base class handles the whole input through the stream returned by
            // getStream.
            super.reduce(input, output);
        }
    }

    @Override
    protected DataModel getInputDataModel() {
        // Returns the model loaded in init; it is null if init has not run or failed.
        return this.inputDM;
    }

}
