/*
 * Signals that an expression could not be parsed; the message names the expression and the cause
 * is kept.
 */
package org.fensaren.core.exception;

public class UnableParseException extends FensarenException {
    private static final long serialVersionUID = 4778573510143505831L;

    public UnableParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnableParseException(String message) {
        super(message);
    }
}
