/*
 * Chains traversable builders into one. Each Traversable from the returned builder walks the
 * builders in list order, and builds the next one's Traversable only when the current one has no
 * more items.
 */
package com.qualara.analyticframework.commons;

import java.util.ArrayList;
import java.util.List;

import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;

/** Operations over traversables. */
public final class TraversableOperations {

    private TraversableOperations() {
    }

    /** A builder whose Traversables go through the items of each builder's Traversable in turn. */
    public static <T> TraversableBuilder<T> composeTraversableBuilders(List<TraversableBuilder<T>> builders) {
        // Copied, so later changes to the caller's list do not change the chain.
        final List<TraversableBuilder<T>> l = new ArrayList<TraversableBuilder<T>>(builders);
        // Each build gives a Traversable with its own position, so several can be walked at once.
        return new TraversableBuilder<T>() {
            @Override
            public Traversable<T> build() {
                return new Traversable<T>() {
                    private int next;
                    private Traversable<T> current;

                    @Override
                    public boolean hasNext() {
                        // Loops to skip empty Traversables: builders giving [a, b], [] and [c]
                        // yield a, b, c.
                        while (current == null || !current.hasNext()) {
                            if (next >= l.size()) {
                                return false;
                            }
                            current = l.get(next++).build();
                        }
                        return true;
                    }

                    @Override
                    public T next() {
                        if (!hasNext()) {
                            throw new java.util.NoSuchElementException();
                        }
                        return current.next();
                    }
                };
            }
        };
    }
}
