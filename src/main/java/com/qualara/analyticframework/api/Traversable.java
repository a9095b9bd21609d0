package com.qualara.analyticframework.api;

/** A one-pass sequence of items. */
public interface Traversable<T> {

    boolean hasNext();

    T next();
}
