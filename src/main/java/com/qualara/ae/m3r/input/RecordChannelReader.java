package com.qualara.ae.m3r.input;

import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.RecordReader;
import com.qualara.mapreduce.task.TaskContext;

import java.io.IOException;

/**
 * <p>{@code RecordReader} based on {@link RecordChannel}.</p>
 *
 */
public class RecordChannelReader implements RecordReader<RecordKeyWritable,BinRecord>  {
    /**
     * The iterator and branch come from the split in init; index stays -1 until next has produced
     * the leading dummy pair.
     */
    private RecordIterator it;
    private String branch;
    private int index;
    
    @Override
    public void close() throws IOException {
        // do nothing as there are no resources needing to be closed.
    }

    @Override
    public void init(InputSplit inputSplit, TaskContext ctx) {
        // Only RecordChannelInputSplit is accepted here; any other split type fails with
        // ClassCastException.
        RecordChannelInputSplit split = (RecordChannelInputSplit)inputSplit;
        RecordChannel rch = split.getRecordChannel();
        
        it = rch.getRecordIterator();
        branch = split.getBranch();
        
        // -1 marks that the initial dummy record has not been returned yet
        index = -1;
    }

    @Override
    public float getProgress() {
        return it.getProgress();
    }

    @Override
    public boolean hasNext() {
        // returning true on the first invocation allows 
        // the next method to be invoked initially, which will
        // always return a dummy variable.  After this, 
        // the RecordIterator decides.
        
        if (index == -1) {
            // True even when the channel is empty, so every reader yields at least the dummy pair.
            return true;
        }
        
        // otherwise just call RecordIterator
        return it.hasNext();
    }

    @Override
    public Pair<RecordKeyWritable, BinRecord> next() {
        // The first call consumes nothing from the iterator and pairs a null value with key index
        // -1; later calls wrap one record each.
        BinRecord r = index == -1 ? 
                null :
                new BinRecord((Record) it.next());
        Pair<RecordKeyWritable,BinRecord> pair =
                new Pair<RecordKeyWritable,BinRecord>(new RecordKeyWritable(index, "recordChannel", branch), r);
        // Incremented after the key is built, so keys run -1, 0, 1, and the first real record gets
        // index 0.
        index++;
        return pair;
    }

}
