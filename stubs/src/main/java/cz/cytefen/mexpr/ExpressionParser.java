/*
 * Stand-in for the maker's expression library: parses an expression at construction and evaluates it.
 * Numbers, "texts", names, + - * /, ^ (right-associative), unary minus, parentheses and calls. A name
 * is resolved when evaluated: a parameter of the user function being evaluated, then a definition,
 * then a constant or function of the libraries that the Config enables.
 */
package cz.cytefen.mexpr;

import cz.cytefen.mexpr.exception.ParseExpressionException;
import cz.cytefen.mexpr.exception.run.EvalInterruptedException;
import cz.cytefen.mexpr.exception.run.EvaluateException;
import cz.cytefen.mexpr.util.LeftRight;
import cz.cytefen.mexpr.util.classutil.ConstantSupplierClassInfo;
import cz.cytefen.mexpr.util.classutil.FunctionalSupplierClassInfo;
import cz.cytefen.mexpr.util.classutil.SupplierInfos;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionParser {
    private static final Pattern TOKEN_PATTERN = Pattern.compile(
            "\\s*(\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?|[A-Za-z_]\\w*|\"[^\"]*\"|[-+*/^(),])");

    private interface Node {
        Object eval(Map<String, Object> params);
    }

    private final SupplierInfos supplierInfos;
    private final Map<String, LeftRight> defs = new HashMap<>();
    private final Map<LeftRight, Node> parsedDefs = new HashMap<>();
    private final Node root;

    public ExpressionParser(String expression, Map<String, Object> defs) {
        this(expression, defs, new Config());
    }

    public ExpressionParser(String expression, Map<String, Object> defs, Config config) {
        supplierInfos = config.getSupplierInfos();
        for (Map.Entry<String, Object> entry : defs.entrySet()) {
            LeftRight def = (LeftRight) entry.getValue();
            this.defs.put(entry.getKey(), def);
            parsedDefs.put(def, new Parser(def.getRight()).parse());
        }
        root = new Parser(expression).parse();
    }

    public Object evaluate() {
        if (Thread.currentThread().isInterrupted()) {
            throw new EvalInterruptedException();
        }
        try {
            return root.eval(Map.of());
        } catch (StackOverflowError e) {
            throw new EvaluateException("Definitions nested too deep or recursive");
        }
    }

    private static double number(Node node, Map<String, Object> params) {
        Object value = node.eval(params);
        if (!(value instanceof Double)) {
            throw new EvaluateException("Text " + value + " where a number is needed");
        }
        return (Double) value;
    }

    private Object variable(String name, Map<String, Object> params) {
        if (params.containsKey(name)) {
            return params.get(name);
        }
        LeftRight def = defs.get(name);
        if (def != null && def.getParams() == null) {
            return parsedDefs.get(def).eval(Map.of());
        }
        for (ConstantSupplierClassInfo info : supplierInfos.consInfos) {
            if (info.constantName.equals(name)) {
                return info.value;
            }
        }
        throw new EvaluateException("Unknown variable '" + name + "'");
    }

    private Object call(String name, List<Node> args, Map<String, Object> params) {
        if (Thread.currentThread().isInterrupted()) {
            throw new EvalInterruptedException();
        }
        LeftRight def = defs.get(name);
        if (def != null && def.getParams() != null) {
            if (def.getParams().size() != args.size()) {
                throw new EvaluateException("Function '" + name + "' takes " + def.getParams().size() + " arguments, not " + args.size());
            }
            Map<String, Object> callParams = new HashMap<>();
            for (int i = 0; i < args.size(); i++) {
                callParams.put(def.getParams().get(i), args.get(i).eval(params));
            }
            return parsedDefs.get(def).eval(callParams);
        }
        for (FunctionalSupplierClassInfo info : supplierInfos.funcInfos) {
            if (info.functionName.equals(name)) {
                for (Method method : info.methods) {
                    if (method.getParameterCount() == args.size()) {
                        Object[] values = new Object[args.size()];
                        for (int i = 0; i < values.length; i++) {
                            values[i] = number(args.get(i), params);
                        }
                        try {
                            return method.invoke(null, values);
                        } catch (IllegalAccessException | InvocationTargetException e) {
                            throw new EvaluateException("Function '" + name + "' failed", e);
                        }
                    }
                }
                throw new EvaluateException("Function '" + name + "' doesn't take " + args.size() + " arguments");
            }
        }
        throw new EvaluateException("Unknown function '" + name + "'");
    }

    /**
     * Recursive descent over the tokens of one text.
     */
    private class Parser {
        private final String text;
        private final List<String> tokens = new ArrayList<>();
        private final List<Integer> positions = new ArrayList<>();
        private int index;

        Parser(String text) {
            this.text = text;
            Matcher matcher = TOKEN_PATTERN.matcher(text);
            int pos = 0;
            while (pos < text.length() && !text.substring(pos).isBlank()) {
                if (!matcher.region(pos, text.length()).lookingAt()) {
                    int at = pos + text.substring(pos).length() - text.substring(pos).stripLeading().length();
                    throw new ParseExpressionException("Unexpected character '" + text.charAt(at) + "' at position " + at + " in '" + text + "'");
                }
                tokens.add(matcher.group(1));
                positions.add(matcher.start(1));
                pos = matcher.end();
            }
        }

        Node parse() {
            Node node = expression();
            if (index < tokens.size()) {
                throw unexpected();
            }
            return node;
        }

        private boolean accept(String token) {
            if (index < tokens.size() && tokens.get(index).equals(token)) {
                index++;
                return true;
            }
            return false;
        }

        private String next() {
            if (index >= tokens.size()) {
                throw new ParseExpressionException("Unexpected end of expression '" + text + "'");
            }
            return tokens.get(index++);
        }

        private ParseExpressionException unexpected() {
            return new ParseExpressionException("Unexpected '" + tokens.get(index) + "' at position " + positions.get(index) + " in '" + text + "'");
        }

        private Node expression() {
            Node left = term();
            while (true) {
                Node l = left;
                if (accept("+")) {
                    Node r = term();
                    left = p -> number(l, p) + number(r, p);
                } else if (accept("-")) {
                    Node r = term();
                    left = p -> number(l, p) - number(r, p);
                } else {
                    return left;
                }
            }
        }

        private Node term() {
            Node left = unary();
            while (true) {
                Node l = left;
                if (accept("*")) {
                    Node r = unary();
                    left = p -> number(l, p) * number(r, p);
                } else if (accept("/")) {
                    Node r = unary();
                    left = p -> number(l, p) / number(r, p);
                } else {
                    return left;
                }
            }
        }

        private Node unary() {
            if (accept("-")) {
                Node operand = unary();
                return p -> -number(operand, p);
            }
            return accept("+") ? unary() : power();
        }

        private Node power() {
            Node base = primary();
            if (accept("^")) {
                Node exponent = unary();
                return p -> Math.pow(number(base, p), number(exponent, p));
            }
            return base;
        }

        private Node primary() {
            String token = next();
            char first = token.charAt(0);
            if (first == '"') {
                String value = token.substring(1, token.length() - 1);
                return p -> value;
            } else if (Character.isDigit(first)) {
                Double value = Double.valueOf(token);
                return p -> value;
            } else if (token.equals("(")) {
                Node node = expression();
                expect(")");
                return node;
            } else if (Character.isLetter(first) || first == '_') {
                if (!accept("(")) {
                    return p -> variable(token, p);
                }
                List<Node> args = new ArrayList<>();
                if (!accept(")")) {
                    do {
                        args.add(expression());
                    } while (accept(","));
                    expect(")");
                }
                return p -> call(token, args, p);
            }
            index--;
            throw unexpected();
        }

        private void expect(String token) {
            if (!accept(token)) {
                if (index >= tokens.size()) {
                    throw new ParseExpressionException("Missing '" + token + "' at the end of '" + text + "'");
                }
                throw unexpected();
            }
        }
    }
}
