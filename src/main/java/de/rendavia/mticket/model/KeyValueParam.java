package de.rendavia.mticket.model;

/**
 * One key/value parameter, e.g. of a log message.
 */
public class KeyValueParam {
    private String key;
    private String value;

    public KeyValueParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
