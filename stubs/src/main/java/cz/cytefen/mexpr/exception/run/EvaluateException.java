/* Stand-in for the maker's expression library: an expression that parsed but can't be evaluated. */
package cz.cytefen.mexpr.exception.run;

public class EvaluateException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public EvaluateException(String message) {
        super(message);
    }

    public EvaluateException(String message, Throwable cause) {
        super(message, cause);
    }
}
