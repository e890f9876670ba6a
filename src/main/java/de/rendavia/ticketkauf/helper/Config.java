/*
 * Adds nothing to BuildInfo; every member comes from BuildInfo itself.
 */
package de.rendavia.ticketkauf.helper;

import de.rendavia.mticket.response.BuildInfo;

public class Config extends BuildInfo {
}
