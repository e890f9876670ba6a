/*
 * Declares a single clear operation that each cache implementation must provide.
 */
package com.cynenix.network.cache;

public interface Cache {

    void clear();
}
