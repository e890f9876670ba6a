package de.rendavia.mticket.exception;

/**
 * A request needs credentials that are not available.
 */
public class AuthRequiredException extends Exception {
    public AuthRequiredException(String message) {
        super(message);
    }
}
