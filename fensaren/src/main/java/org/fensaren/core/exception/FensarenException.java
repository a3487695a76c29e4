/*
 * Checked base exception for this module's failures, carrying a message and optionally the
 * underlying cause.
 */
package org.fensaren.core.exception;

public class FensarenException extends Exception {
    private static final long serialVersionUID = -1653386387747238948L;

    public FensarenException(String message, Throwable cause) {
        super(message, cause);
    }

    public FensarenException(String message) {
        super(message);
    }
}
