/*
 * Declares one accessor through which an object reports the host it belongs to.
 */
package de.rendavia.mticket.model;

public interface HostIdentification {
	public String getHost();
}
