package com.qualara.analyticframework.api;

/** Makes a fresh {@link Traversable} on each call, so its items can be gone through again. */
public interface TraversableBuilder<T> {

    Traversable<T> build();
}
