package com.qualara.analyticframework.api.pull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;

/**
 * A channel that can be read more than once: the first iteration reads the wrapped channel and
 * keeps a copy of each record; later iterations read the copies.
 */
public class CacheableRecordChannelWrapper implements RecordChannel {

    private final RecordChannel channel;
    private List<Record> cache;

    public CacheableRecordChannelWrapper(RecordChannel channel) {
        this.channel = channel;
    }

    @Override
    public String getName() {
        return channel.getName();
    }

    @Override
    public DataModel getDataModel() {
        return channel.getDataModel();
    }

    @Override
    public synchronized RecordIterator<Record> getRecordIterator() {
        if (cache != null) {
            final Iterator<Record> it = cache.iterator();
            return new RecordIterator<Record>() {
                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public Record next() {
                    return it.next();
                }
            };
        }
        cache = new ArrayList<Record>();
        final List<Record> filling = cache;
        final RecordIterator<? extends Record> source = channel.getRecordIterator();
        return new RecordIterator<Record>() {
            @Override
            public boolean hasNext() {
                return source.hasNext();
            }

            @Override
            public Record next() {
                Record r = KeyedRecord.copyOf(source.next());
                filling.add(r);
                return r;
            }

            @Override
            public float getProgress() {
                return source.getProgress();
            }
        };
    }
}
