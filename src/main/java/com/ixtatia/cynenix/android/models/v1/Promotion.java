/*
 * Serializable, immutable base for promotions holding an id, type and expiry, built through a
 * self-typed abstract Builder. Subclass builders pass themselves to the protected constructor.
 * getThis lets the shared setters return the subclass builder type.
 */
package com.ixtatia.cynenix.android.models.v1;

import java.io.Serializable;
import java.util.Calendar;

public class Promotion implements Serializable {

    public final String id;
    public final String type;
    /**
     * Holds the builder's Calendar reference as given.
     */
    public final Calendar validUntil;

    protected Promotion(Builder<?> builder) {
        this.id = builder.id;
        this.type = builder.type;
        this.validUntil = builder.validUntil;
    }

    public static abstract class Builder<T extends Builder<T>> {
        protected String id;
        protected String type;
        protected Calendar validUntil;

        public T type(String type) {
            this.type = type;
            return getThis();
        }

        public T validUntil(Calendar validUntil) {
            this.validUntil = validUntil;
            return getThis();
        }

        protected abstract T getThis();
    }
}
