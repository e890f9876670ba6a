package com.cynenix.network.environment;

import java.util.Map;

/**
 * One backend environment: display name, base url of the api and optional extra headers.
 */
public final class Environment {

    public final String name;
    public final String endpoint;
    public final Map<String, String> extras;

    public Environment(String name, String endpoint, Map<String, String> extras) {
        this.name = name;
        this.endpoint = endpoint;
        this.extras = extras;
    }
}
