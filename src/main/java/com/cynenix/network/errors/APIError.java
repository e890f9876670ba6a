/*
 * Immutable value holder for an error response: a code, a context, a list of nested error
 * messages, a summary message and an integer status. equals and hashCode compare all five fields
 * and accept null in any reference field. The @Keep annotations stop code shrinking from removing
 * or renaming the class, its nested Error type and their members.
 */
package com.cynenix.network.errors;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public final class APIError {
    public final String code;
    public final String context;
    /**
     * Compared with List.equals, so two errors match only when their nested messages appear in the
     * same order.
     */
    public final List<Error> errors;
    public final String message;
    public final int status;

    //region Constructors

    public APIError(String code, String context, List<Error> errors, String message, int status) {
        this.code = code;
        this.context = context;
        this.errors = errors;
        this.message = message;
        this.status = status;
    }

    //endregion

    //region Methods

    @Override
    public String toString() {
        return "APIError{" +
                "code='" + code + '\'' +
                ", context='" + context + '\'' +
                ", errors=" + errors +
                ", message='" + message + '\'' +
                ", status=" + status +
                '}';
    }

    /**
     * A single nested message. Its equality is by message text alone.
     */
    @Keep
    public static class Error {
        public final String message;

        public Error(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return "Error{" +
                    "message='" + message + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Error error = (Error) o;

            // Two Errors with null messages are equal.
            return message != null ? message.equals(error.message) : error.message == null;

        }

        @Override
        public int hashCode() {
            // Returns 0 for a null message, which keeps it consistent with equals above.
            return message != null ? message.hashCode() : 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        APIError apiError = (APIError) o;

        // The int status is compared first because it is the cheapest check.
        if (status != apiError.status) return false;
        // Each reference field is equal when both sides are null or when equals holds for the
        // non-null one.
        if (code != null ? !code.equals(apiError.code) : apiError.code != null) return false;
        if (context != null ? !context.equals(apiError.context) : apiError.context != null)
            return false;
        if (errors != null ? !errors.equals(apiError.errors) : apiError.errors != null)
            return false;
        return message != null ? message.equals(apiError.message) : apiError.message == null;

    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiply-by-31 scheme, in the same order as equals.
        // For example, with every reference null and status 404, result stays 0 until the last
        // step, 31 * 0 + 404, so the hash is 404.
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + (context != null ? context.hashCode() : 0);
        result = 31 * result + (errors != null ? errors.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + status;
        return result;
    }

    //endregion
}
