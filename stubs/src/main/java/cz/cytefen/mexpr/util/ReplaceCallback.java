/* Stand-in for the maker's expression library: replaces each match by what a callback returns. */
package cz.cytefen.mexpr.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplaceCallback {
    public interface Callback {
        String matchFound(Matcher match);
    }

    public static String replace(Pattern pattern, String text, Callback callback) {
        Matcher matcher = pattern.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(callback.matchFound(matcher)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
