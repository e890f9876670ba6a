package de.rendavia.mticket.exception;

/**
 * A ticket certificate could not be read, verified or is not valid now.
 */
public class InvalidCertificateException extends Exception {
    public InvalidCertificateException(String message) {
        super(message);
    }

    public InvalidCertificateException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidCertificateException(Throwable cause) {
        super(cause);
    }
}
