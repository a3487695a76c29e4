/*
 * Signals that an include could not be resolved: an unknown protocol, a missing local file or a
 * failed download.
 */
package org.fensaren.core.exception;

public class UnableReadFileException extends FensarenException {
    private static final long serialVersionUID = -4348560030801239191L;

    public UnableReadFileException(String message) {
        super(message);
    }

    public UnableReadFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
