// Stand-in for retroauth (com.andretietz.retroauth): no version of it is served.
package com.andretietz.retroauth;

public interface TokenTypeFactory<TYPE> {
    TYPE create(int[] customParameters);
}
