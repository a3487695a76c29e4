/* Stand-in for the maker's expression library: a text that is no valid token. */
package cz.cytefen.mexpr.exception.syntax;

import cz.cytefen.mexpr.exception.ParseExpressionException;

public class IllegalTokenException extends ParseExpressionException {
    private static final long serialVersionUID = 1L;

    public IllegalTokenException(String token, int offset, int length) {
        super("Illegal token '" + token + "' at position " + offset + " of length " + length);
    }

    public IllegalTokenException(String token, int offset, int length, String expression) {
        super("Illegal token '" + token + "' at position " + offset + " of length " + length + " in '" + expression + "'");
    }
}
