package com.ixtatia.miniguava;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import rx.functions.Func1;

/**
 * Useful methods for collections.
 */
public final class Collections3 {

    /**
     * Uses the given transformation object to transform the objects in 'in' into new objects and adds
     * those to the returned list.
     *
     * @param in     the original list
     * @param filter the transformation object
     * @param <T>    the type of the input collection
     * @param <R>    the type of the output collection
     * @return transformed collection
     */
    public static <T, R> List<R> transform(List<T> in, Func1<T, R> filter) {
        // Always a new list with one result per input, in input order; an empty input gives an
        // empty list.
        List<R> out = new ArrayList<>();
        for (T item : in) {
            out.add(filter.call(item));
        }
        return out;
    }

    /**
     * Uses the given filter object to filter the objects in 'in' and adds
     * those fulfilling the predicate to the returned list.
     *
     * @param in     the original list
     * @param filter the filter object
     * @param <T>    the type of the input collection
     * @return filtered collection
     */
    public static <T> List<T> filter(List<T> in, Func1<T, Boolean> filter) {
        List<T> out = new ArrayList<>();
        for (T item : in) {
            // Matching items keep their input order; the input list itself is not changed.
            if (filter.call(item)) {
                out.add(item);
            }
        }
        return out;
    }

    /**
     * Performs the same function as {@link #tryFind(List, Func1)} but throws an exception if
     * no element was returned, instead of returning null.
     *
     * @param in        the original list
     * @param predicate the filter object
     * @param <T>       the type of the input collection
     * @return filtered object
     * @throws java.util.NoSuchElementException if no element was found with the given predicate
     */
    public static <T> T find(List<T> in, Func1<T, Boolean> predicate) {
        T t = tryFind(in, predicate);
        // A matching null element cannot be told apart from no match, so it also throws here.
        if (t == null) {
            throw new NoSuchElementException();
        } else {
            return t;
        }
    }

    /**
     * Uses the given filter object to find the first matching element in the given collection, or null
     * if none was found.
     *
     * @param predicate the filter object
     * @param of        the original collection
     * @return the first matching element or null
     */
    public static <T> T tryFind(List<T> of, Func1<T, Boolean> predicate) {
        // Stops at the first match, so later items are never passed to the predicate.
        for (T item : of) {
            if (predicate.call(item)) {
                return item;
            }
        }
        // Null means either no match or that the matching item was itself null.
        return null;
    }
}
