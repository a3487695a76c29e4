/* Stand-in for the maker's expression library: hands each match of a regex to a consumer. */
package cz.cytefen.mexpr.util;

import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternTraverser {
    public static void traverse(String regex, String text, Consumer<Matcher> consumer) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            consumer.accept(matcher);
        }
    }
}
