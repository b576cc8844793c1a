package com.motorola.camera;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Picks the elements of a collection that a predicate accepts.
 */
public class PredicateFilter {

    /**
     * Decides whether one element is kept.
     */
    public interface Predicate<T> {
        boolean apply(T arg);
    }

    /**
     * Returns a new collection with the accepted elements, in the source's iteration order. The
     * source is left unchanged.
     */
    public static <T> Collection<T> filter(Collection<T> source, Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : source) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }
}
