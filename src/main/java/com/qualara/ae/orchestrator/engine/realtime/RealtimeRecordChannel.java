package com.qualara.ae.orchestrator.engine.realtime;

import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.utilities.functional.Function0Unit;

import java.util.Iterator;

/**
 * A named channel whose iterator is fed batches from outside; reads through getRecordIterator
 * block until the first batch arrives, and each batch read to its end ends the read.
 */
public class RealtimeRecordChannel implements RecordChannel{
    
    private String name;
    
    private DataModel dataModel;
    
    private RealtimeRecordIterator iterator;

    public RealtimeRecordChannel(String name, DataModel dataModel) {
        this(name, dataModel, new RealtimeRecordIterator());
    }
    
    public RealtimeRecordChannel(String name, DataModel dataModel, RealtimeRecordIterator iterator){
        this.name = name;
        this.dataModel = dataModel;
        this.iterator = iterator;
    }    
    
    /**
     * The completed callback runs each time the iterator runs out of records.
     */
    public void feed(Iterator<Record> in, Function0Unit completed){
        iterator.feed(in, completed);
    }

    @Override
    public DataModel getDataModel() {
        return dataModel;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public RealtimeRecordIterator getRecordIterator() {
        return iterator;
    }
    

}
