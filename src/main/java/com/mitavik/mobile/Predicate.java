package com.mitavik.mobile;

/**
 * A test on one value.
 */
public interface Predicate<T> {
    boolean apply(T arg);
}
