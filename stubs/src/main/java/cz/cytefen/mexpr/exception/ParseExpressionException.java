/* Stand-in for the maker's expression library: a syntax error in an expression. */
package cz.cytefen.mexpr.exception;

public class ParseExpressionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ParseExpressionException(String message) {
        super(message);
    }
}
