package de.rendavia.android.libesp.exception;

/**
 * No username is stored in the session.
 */
public class NoUsernameException extends Exception {
    public NoUsernameException() {
        super("No username stored");
    }
}
