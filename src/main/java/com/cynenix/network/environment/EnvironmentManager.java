/*
 * Contract for listing backend environments and for reading or choosing the default.
 */
package com.cynenix.network.environment;

import java.util.List;

public interface EnvironmentManager {

    Environment getDefaultEnvironment();

    void setDefaultEnvironment(Environment environment);

    List<Environment> getAvailableEnvironments();
}
