/*
 * Signals that a parsed expression failed during evaluation; the evaluator adds the expression
 * text and keeps the cause.
 */
package org.fensaren.core.exception;

public class UnableEvaluateException extends FensarenException {
    private static final long serialVersionUID = 484613859015625346L;

    public UnableEvaluateException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnableEvaluateException(String message) {
        super(message);
    }
}
