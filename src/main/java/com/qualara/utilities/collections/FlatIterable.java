/*
 * Iterates a list of iterables as one sequence, and each iterator call starts its own walk with a
 * fresh outer iterator and fresh counters. hasNext moves past empty inner iterables and drops the
 * first start elements, so next only counts and returns.
 */
package com.qualara.utilities.collections;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Walks several iterables one after the other as one, skipping the first {@code start} elements and
 * giving at most {@code count} of them (a negative count gives all).
 */
public class FlatIterable<T> implements Iterable<T> {
    private final List<Iterable<T>> iterables;
    private final int start;
    private final int count;

    public FlatIterable(List<Iterable<T>> iterables, int start, int count) {
        this.iterables = iterables;
        this.start = start;
        this.count = count;
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private final Iterator<Iterable<T>> outer = iterables.iterator();
            private Iterator<T> inner = Collections.emptyIterator();
            private long skipped = 0;
            private long given = 0;

            @Override
            public boolean hasNext() {
                while (true) {
                    // Checked before any skipping, so a count of 0 ends the walk at once, and with
                    // count 2 the third hasNext gives false.
                    if (count >= 0 && given >= count) {
                        return false;
                    }
                    while (!inner.hasNext() && outer.hasNext()) {
                        inner = outer.next().iterator();
                    }
                    // Skipping crosses list borders: with start 3 and inner lists [a] and [b,c,d],
                    // the elements a, b and c are dropped and d is the first one given.
                    if (!inner.hasNext() || skipped >= start) {
                        return inner.hasNext();
                    }
                    inner.next();
                    skipped++;
                }
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                given++;
                return inner.next();
            }
        };
    }
}
