package com.cynenix.network.errors;

/**
 * Adds nothing to CynenixException; only its type tells it apart from CynenixHttpException.
 */
public class CynenixApiException extends CynenixException {
}
