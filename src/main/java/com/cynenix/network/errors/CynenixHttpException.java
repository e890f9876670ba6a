package com.cynenix.network.errors;

/**
 * Adds nothing to CynenixException; callers tell it apart by type alone.
 */
public class CynenixHttpException extends CynenixException {
}
