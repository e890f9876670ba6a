/*
 * Appends count SQL ? placeholders, as ?,?,?, to a builder.
 */
package de.rendavia.mticket.response;

public final class SqlPlaceholders {

    private static StringBuilder appendPlaceholders(final StringBuilder builder, final int count) {
        for (int i = 0; i < count; i++) {
            builder.append("?,");
        }
        // Drops the trailing comma, so count must be at least 1.
        builder.setLength(builder.length() - 1);
        return builder;
    }

}
