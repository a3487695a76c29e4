/*
 * Pairs an expression's text with the object its evaluation returned.
 */
package org.fensaren.core.util;

public class ExpressionAndResult {
    public String expression;
    public Object result;

    public ExpressionAndResult(String expression, Object result) {
        this.expression = expression;
        this.result = result;
    }
}
