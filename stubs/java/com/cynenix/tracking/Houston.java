// Stand-in for the Houston analytics module (com.cynenix.tracking): not a public artifact; it only logs.
package com.cynenix.tracking;

import android.util.Log;

public final class Houston {
    private static final String TAG = "Houston";

    public static Event trackEvent(String name) {
        return new Event(name);
    }

    public static void setCustomDimension(int index, String value) {
        Log.d(TAG, "dimension " + index + "=" + value);
    }

    public static void setProfileAttribute(String key, String value) {
        Log.d(TAG, "attribute " + key + "=" + value);
    }

    public static void identify(String userId) {
        Log.d(TAG, "identify " + userId);
    }

    public static final class Event {
        private final StringBuilder text;

        Event(String name) {
            text = new StringBuilder("event ").append(name);
        }

        public Event add(String key, String value) {
            text.append(' ').append(key).append('=').append(value);
            return this;
        }

        public void over() {
            Log.d(TAG, text.toString());
        }
    }
}
