/* Stand-in for the maker's expression library: the evaluating thread was interrupted. */
package cz.cytefen.mexpr.exception.run;

public class EvalInterruptedException extends EvaluateException {
    private static final long serialVersionUID = 1L;

    public EvalInterruptedException() {
        super("Evaluation interrupted");
    }
}
