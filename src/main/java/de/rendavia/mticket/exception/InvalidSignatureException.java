package de.rendavia.mticket.exception;

/**
 * The signature of a server response does not match.
 */
public class InvalidSignatureException extends Exception {
    public InvalidSignatureException(String message) {
        super(message);
    }
}
