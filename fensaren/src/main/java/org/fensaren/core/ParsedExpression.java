/*
 * Pairs an expression's source text with the parser built for it, so it can be evaluated later.
 */
package org.fensaren.core;

import cz.cytefen.mexpr.ExpressionParser;

public class ParsedExpression {
    public String expression;
    public ExpressionParser expressionParser;

    public ParsedExpression(String expression, ExpressionParser expressionParser) {
        this.expression = expression;
        this.expressionParser = expressionParser;
    }
}
