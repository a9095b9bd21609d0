/*
 * A list of result locations that cannot be changed from outside: the constructors copy their
 * input, combine joins two results end to end, and iteration goes through a read-only view.
 */
package com.qualara.ae.executionshelldef;

import com.qualara.ae.sharedobjectmodel.locations.LocInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The locations an execution produced.
 */
public class ExecutionResults implements Iterable<LocInfo> {

    private final List<LocInfo> locations;

    public ExecutionResults(Collection<? extends LocInfo> locations) {
        // The collection is copied, so later changes to the caller's collection do not show here;
        // a null collection gives an empty list.
        this.locations = locations == null ? new ArrayList<LocInfo>() : new ArrayList<LocInfo>(locations);
    }

    public ExecutionResults(LocInfo... locations) {
        this(Arrays.asList(locations));
    }

    /** The locations of both, first then second; either may be null. */
    public static ExecutionResults combine(ExecutionResults first, ExecutionResults second) {
        // A new list is built, so neither argument changes; for example, two locations and three
        // locations give five, in that order.
        List<LocInfo> all = new ArrayList<LocInfo>();
        if (first != null) {
            all.addAll(first.locations);
        }
        if (second != null) {
            all.addAll(second.locations);
        }
        return new ExecutionResults(all);
    }

    public Iterator<LocInfo> iterator() {
        // A read-only view, so the iterator's remove throws UnsupportedOperationException and
        // callers cannot change the results.
        return Collections.unmodifiableList(locations).iterator();
    }

    public boolean isEmpty() {
        return locations.isEmpty();
    }

    public int getNumberOfItems() {
        return locations.size();
    }

    @Override
    public String toString() {
        return locations.toString();
    }
}
