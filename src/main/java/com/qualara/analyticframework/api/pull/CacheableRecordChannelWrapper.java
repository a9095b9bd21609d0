/*
 * Lets any number of readers share one pass over a wrapped channel. The first call to
 * getRecordIterator opens the wrapped source. Each iterator then reads a shared list of record
 * copies by index and, once it reaches the end of the list, pulls one more record from the source
 * and appends its copy. hasNext and next hold the wrapper's lock, so the list, the source and the
 * complete flag change together.
 */
package com.qualara.analyticframework.api.pull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;

/**
 * A channel that can be read more than once: the first iteration reads the wrapped channel and
 * keeps a copy of each record; later iterations read the copies and, while the wrapped channel has
 * not been read to the end, go on reading it where the copies end.
 */
public class CacheableRecordChannelWrapper implements RecordChannel {

    private final RecordChannel channel;
    /**
     * Null until the first iterator is requested; after that it holds the copies in source order.
     */
    private List<Record> cache;
    private RecordIterator<? extends Record> source;
    private boolean complete;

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
        // Once the source is used up, iterators read only the list and keep the default progress
        // of 0.
        if (complete) {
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
        if (cache == null) {
            cache = new ArrayList<Record>();
            source = channel.getRecordIterator();
        }
        final List<Record> filling = cache;
        return new RecordIterator<Record>() {
            private int next;

            @Override
            public boolean hasNext() {
                synchronized (CacheableRecordChannelWrapper.this) {
                    if (next < filling.size()) {
                        return true;
                    }
                    // Example: with three copies cached and this iterator at index 3, one record
                    // is pulled and copied, so the source may reuse its record object afterwards.
                    if (!complete && source.hasNext()) {
                        filling.add(KeyedRecord.copyOf(source.next()));
                        return true;
                    }
                    complete = true;
                    return false;
                }
            }

            @Override
            public Record next() {
                synchronized (CacheableRecordChannelWrapper.this) {
                    if (!hasNext()) {
                        throw new NoSuchElementException();
                    }
                    return filling.get(next++);
                }
            }

            @Override
            public float getProgress() {
                return source.getProgress();
            }
        };
    }
}
