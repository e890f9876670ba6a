package de.rendavia.android.libesp.exception;

/**
 * No password is stored in the session.
 */
public class NoPasswordException extends Exception {
    public NoPasswordException() {
        super("No password stored");
    }
}
