/*
 * Helpers that turn exception chains into display text or test whether a chain contains a given
 * type.
 */
package org.fensaren.core.util;

public class ExceptionFensarenMessage {
    /**
     * Joins the message with only the direct cause's message using " - ". For example, "Unable to
     * download x" caused by "Connection refused" gives "Unable to download x - Connection
     * refused". Null messages are skipped, so the result can be empty.
     */
    public static String getCombinedMessage(Exception e) {
        StringBuilder sb = new StringBuilder();
        if (e.getLocalizedMessage() != null) {
            sb.append(e.getLocalizedMessage());
        } else if (e.getMessage() != null) {
            sb.append(e.getMessage());
        }
        Throwable cause = e.getCause();
        if (cause != null) {
            if (cause.getLocalizedMessage() != null) {
                if (sb.length() > 0) {
                    sb.append(" - ");
                }
                sb.append(cause.getLocalizedMessage());
            } else if (cause.getMessage() != null) {
                if (sb.length() > 0) {
                    sb.append(" - ");
                }
                sb.append(cause.getMessage());
            }
        }
        return sb.toString();
    }
    
    /**
     * Walks from e inward and returns true at the first link whose class is clazz or a subtype of
     * it.
     */
    public static boolean isException(Throwable e, Class<?> clazz) {
        do {
            if (clazz.isAssignableFrom(e.getClass())) {
                return true;
            }
        } while ((e = e.getCause()) != null);
        return false;
    }
    
    /**
     * Returns the last non-null message along the chain; for "top" caused by an exception with no
     * message, it returns "top".
     */
    public static String getInnermostMessage(Throwable e) {
        String message = e.getMessage();
        Throwable cause = null;
        while ((cause = e.getCause()) != null) {
            e = cause;
            if (e.getMessage() != null) {
                message = e.getMessage();
            }
        }
        return message;
    }
}
