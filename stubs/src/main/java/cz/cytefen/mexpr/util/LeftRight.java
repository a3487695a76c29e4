/*
 * Stand-in for the maker's expression library: splits a line at its first ':' outside quotes into a
 * definition (name or name(params) on the left) or, without such a ':', an expression.
 */
package cz.cytefen.mexpr.util;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LeftRight {
    private static final Pattern DEF_PATTERN = Pattern.compile(
            "\\s*([A-Za-z_]\\w*)\\s*(?:\\(\\s*([A-Za-z_]\\w*(?:\\s*,\\s*[A-Za-z_]\\w*)*)?\\s*\\))?\\s*");

    private String variableName;
    private List<String> params;
    private String right;
    private boolean expression = true;

    public LeftRight(String line, int pos) {
        boolean inText = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '"') {
                inText = !inText;
            } else if (ch == ':' && !inText) {
                expression = false;
                right = line.substring(i + 1);
                Matcher matcher = DEF_PATTERN.matcher(line.substring(0, i));
                if (matcher.matches()) {
                    variableName = matcher.group(1);
                    boolean function = line.substring(0, i).contains("(");
                    params = !function ? null : matcher.group(2) == null ? List.of() : Arrays.asList(matcher.group(2).split("\\s*,\\s*"));
                }
                return;
            }
        }
    }

    public boolean isExpression() {
        return expression;
    }

    public boolean isDef() {
        return variableName != null;
    }

    public String getVariableName() {
        return variableName;
    }

    /**
     * The definition that ExpressionParser reads back from the defs map: this object.
     */
    public Object getExpressionDef() {
        return this;
    }

    /**
     * Parameter names of a function, null for a variable.
     */
    public List<String> getParams() {
        return params;
    }

    public String getRight() {
        return right;
    }
}
