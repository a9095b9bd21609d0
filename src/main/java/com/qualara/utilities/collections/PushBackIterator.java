/*
 * Iterator that replays a list of elements before going on with a wrapped iterator.
 */
package com.qualara.utilities.collections;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** Gives the pushed-back elements first, then those of the wrapped iterator. */
public class PushBackIterator<T> implements Iterator<T> {

    private final Iterator<T> in;
    private final LinkedList<T> pushedBack;

    public PushBackIterator(Iterator<T> in, List<T> pushedBack) {
        this.in = in;
        // Copied into a LinkedList, so removeFirst is cheap and later changes to the caller's list
        // do not reach it.
        this.pushedBack = new LinkedList<T>(pushedBack);
    }

    @Override
    public boolean hasNext() {
        return !pushedBack.isEmpty() || in.hasNext();
    }

    @Override
    public T next() {
        // Once the pushed-back elements run out, next comes from the wrapped iterator, which also
        // throws when it is exhausted.
        return pushedBack.isEmpty() ? in.next() : pushedBack.removeFirst();
    }
}
