/*
 * One server-sent event with its id, type and decoded content. content(cls) casts without a check,
 * so a wrong type fails where the result is used.
 */
package com.cynenix.network.sse;

import android.support.annotation.Keep;

@Keep
public final class SSEEvent {

    public final String id;
    public final String eventType;
    public final Object content;

    public SSEEvent(final String id, final String eventType, final Object content) {
        this.id = id;
        this.eventType = eventType;
        this.content = content;
    }

    public <T> T content(final Class<T> cls) {
        return (T)content;
    }
}
