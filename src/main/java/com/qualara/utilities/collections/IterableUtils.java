package com.qualara.utilities.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Helpers over iterables. */
public final class IterableUtils {

    private IterableUtils() {
    }

    public static <T> java.util.Iterator<T> asIterator(T[] elements) {
        return Arrays.asList(elements).iterator();
    }

    /** The elements as a set, in their order. */
    @SafeVarargs
    public static <T> Set<T> asSet(T... elements) {
        return new LinkedHashSet<T>(Arrays.asList(elements));
    }

    /** The elements as a new (modifiable) list, in their order. */
    @SafeVarargs
    public static <T> List<T> asList(T... elements) {
        return new ArrayList<T>(Arrays.asList(elements));
    }

    /** The elements of each iterable, one iterable after the other. */
    public static <T> Iterable<T> flatIterable(Collection<? extends Iterable<T>> iterables) {
        List<Iterable<T>> l = new ArrayList<Iterable<T>>(iterables);
        return new FlatIterable<T>(l, 0, -1);
    }
}
