package com.mitavik.mobile;

import java.util.Collection;
import java.util.Iterator;

/**
 * Algorithms on collections.
 */
public final class CollectionsAlgorithms {

    private CollectionsAlgorithms() {
    }

    /**
     * Removes, in place, every element of the collection that the predicate does not accept.
     */
    public static <T> void filter(final Predicate<T> predicate, final Collection<T> collection) {
        final Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (!predicate.apply(iterator.next())) {
                iterator.remove();
            }
        }
    }
}
