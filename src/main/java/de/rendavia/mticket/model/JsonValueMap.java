package de.rendavia.mticket.model;

import java.util.HashMap;

/**
 * Plain Java form of a JSON object: String, Boolean, Number, JsonValueMap or List values.
 */
public class JsonValueMap extends HashMap<String, Object> {
}
