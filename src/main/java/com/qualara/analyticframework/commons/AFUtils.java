/*
 * Adapts plain Java lists and iterables to the framework's channel and traversal types. The
 * toTraversableBuilder overloads all lead into the List version, whose builder produces a fresh
 * Traversable over the same channels on every build. iterableToRecordChannel exposes an Iterable
 * of records as a RecordChannel whose record iterators report the default progress of 0.
 */
package com.qualara.analyticframework.commons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;

/** Helpers to hand application data to a stream. */
public final class AFUtils {

    private AFUtils() {
    }

    public static TraversableBuilder<RecordChannel> toTraversableBuilder(RecordChannel channel) {
        return toTraversableBuilder(new RecordChannel[] { channel });
    }

    public static TraversableBuilder<RecordChannel> toTraversableBuilder(RecordChannel[] channels) {
        return toTraversableBuilder(Arrays.asList(channels));
    }

    /** A builder whose every Traversable goes through the channels in order. */
    public static TraversableBuilder<RecordChannel> toTraversableBuilder(List<RecordChannel> channels) {
        // Copies the list, so later changes to the caller's list do not change what the builder
        // traverses; each build takes a new iterator, so every Traversable starts at the first
        // channel.
        final List<RecordChannel> l = new ArrayList<RecordChannel>(channels);
        return new TraversableBuilder<RecordChannel>() {
            @Override
            public Traversable<RecordChannel> build() {
                return toTraversable(l.iterator());
            }
        };
    }

    /**
     * The shown caller passes an ArrayList iterator, so next past the end throws
     * NoSuchElementException.
     */
    static <T> Traversable<T> toTraversable(final Iterator<T> it) {
        return new Traversable<T>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public T next() {
                return it.next();
            }
        };
    }

    /** A channel over the records of the iterable; each record iterator starts a new iteration. */
    public static RecordChannel iterableToRecordChannel(final String name, final DataModel dataModel, final Iterable<Record> records) {
        return new RecordChannel() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public DataModel getDataModel() {
                return dataModel;
            }

            @Override
            public RecordIterator<Record> getRecordIterator() {
                // A new iterator on each call lets the channel be read more than once, as far as
                // the Iterable supports repeated iteration.
                final Iterator<Record> it = records.iterator();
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
        };
    }
}
