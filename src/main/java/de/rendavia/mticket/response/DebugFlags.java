/*
 * Holds a compile-time debug switch, fixed at false here.
 */
package de.rendavia.mticket.response;

public final class DebugFlags {
	public final static boolean DEBUG = false;
}
