/*
 * Parses a script into expression lines, named definitions and directives. The constructor runs
 * four passes in a fixed order over the mutable string field: it joins indented continuation lines
 * and strips comments, turns unquoted semicolons into line breaks, removes @ directives, and then
 * classifies each remaining line. Splitting semicolons before directives lets "+5;@include abcd"
 * put the directive at a line start, where the anchored pattern can match it. The getters return
 * the internal collections themselves.
 */
package org.fensaren.sourcefile;

import cz.cytefen.mexpr.ExpressionParser;
import cz.cytefen.mexpr.util.LeftRight;
import cz.cytefen.mexpr.util.PatternTraverser;
import cz.cytefen.mexpr.util.ReplaceCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Lines parser. Splits the file into expressions and definitions and
 * handles directives.
 * 
 * <p>
 * For parse of an Expression use ExpressionParser class which is more robust as it parses expression string fully.
 * </p>
 */
public class MFileParser {
	private static final Pattern INCLUDE_PATTERN = Pattern.compile("include\\s+(.*)");

	/**
	 * Matches quotes, semicolons, hashes and line ends, so the callback can track text and comment
	 * state between semicolons.
	 */
	private static final Pattern SPLIT_SEMICOLONS_PATTERN = Pattern.compile("\"|;|#|\\r?\\n"); 
	
	private static final Pattern DIRECTIVES_PATTERN = Pattern.compile("^@(.*)", Pattern.MULTILINE);

	private String string;

	private List<String> lines;

	private Map<String, Object> defsMap;

	private List<String> expressions;
	
	private List<String> includes;
	
	private boolean withoutPredefined;

	public MFileParser(String string) {
		this.string = string;
		
		joinStatements();

		splitSemicolons();
		
		parseDirectives();
		
		parseLines();
	}

	/**
	 * Replace semicolons outside of text and comments by line breaks.
	 */
	private void splitSemicolons() {
		// The callback's flags persist across matches within a single replace call, so state flows
		// left to right. A quote toggles text mode and a newline ends a comment. For example,
		// "text;" keeps its semicolon because inText is true when it is reached.
		string = ReplaceCallback.replace(SPLIT_SEMICOLONS_PATTERN, string, new ReplaceCallback.Callback() {
			boolean inComment;
			boolean inText;

			@Override
			public String matchFound(Matcher match) {
				if (match.group().endsWith("\n")) {
					inComment = false;
				} else if (match.group().equals("\"")) {
					inText = !inText;
				} else if (match.group().equals("#") && inText == false) {
					inComment = true;
				}
				
				if (match.group().equals(";") && !inComment && inText == false) {
					return "\n";
				}
				
				return match.group();
			}
		});
	}

	/**
	 * Join statements to one line for easy parsing of definitions. A line starting
	 * with whitespace continues the previous line. Comments are stripped.
	 */
	private void joinStatements() {
		ArrayList<String> lines = new ArrayList<>();
		try (Scanner s = new Scanner(string)) {
			while (s.hasNext()) {
				lines.add(s.nextLine());
			}
		}
		
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < lines.size(); i++) {
			String str = lines.get(i);

			// A line whose comment starts at column 0 is dropped whole.
			if (getCommentPos(str) == 0) {
				continue;
			}

			int firstNonspaceCharPos = firstNonspaceCharPos(str);

			// Blank lines and indented comment-only lines are dropped.
			if (firstNonspaceCharPos == -1 || firstNonspaceCharPos == getCommentPos(str)) {
				continue;
			}

			String app = str;
			if (getCommentPos(str) > 0) {
				app = app.substring(0, getCommentPos(str));
			}

			if (app.trim().isEmpty()) {
				continue;
			}

			// An indented line continues the previous statement. "f(x) : x * x" followed by " +5"
			// becomes "f(x) : x * x  +5", with two spaces because the indentation is kept.
			if (firstNonspaceCharPos > 0) {
				sb.append(" ").append(app);
			} else {
				// The separator goes only between statements, so the result never starts with a
				// line break.
				if (sb.length() > 0) {
					sb.append(System.lineSeparator());
				}
				sb.append(app);
			}
		}

		string = sb.toString();
	}

	/**
	 * Returns the index of the first # outside double quotes, or -1. For "a\"#\"#b" this is 4.
	 */
	private static int getCommentPos(String str) {
		boolean inText = false;
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '\"') {
				inText = !inText;
			} else if (!inText && ch == '#') {
				return i;
			}
		}
		return -1;
	}

	private static int firstNonspaceCharPos(String str) {
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (!Character.isWhitespace(ch)) {
				return i;
			}
		}
		return -1;
	}

	private void parseDirectives() {
		includes = new ArrayList<>();
		string = ReplaceCallback.replace(DIRECTIVES_PATTERN, string, new ReplaceCallback.Callback() {
			@Override
			public String matchFound(Matcher match) {
				// Group 1 is the rest of the line after '@', because '.' does not cross line
				// breaks.
				String str = match.group(1);
				
		        Matcher matcherIncl = INCLUDE_PATTERN.matcher(str);
				if (matcherIncl.find()) {
					includes.add(matcherIncl.group(1));
					// An empty replacement leaves a blank line, which parseLines filters out.
					return "";
				}
				
				if ("wp".equals(str)) {
					withoutPredefined = true;
					
					return "";
				} else {
					// Any other directive aborts parsing, and the message includes the '@'.
					throw new InvalidFileException(match.group());
				}
			}

		});
	}

	private void parseLines() {
		lines = new ArrayList<>();
		
		LinesSplitConsumer consumer = new LinesSplitConsumer(string);
		PatternTraverser.traverse("\"|\\r?\\n|#", string, consumer);
		lines = consumer.getLines();

		// Only trimmed, non-blank lines are kept for classification.
		lines = lines.stream().filter(lin -> lin.trim().length() > 0).map(lin -> lin.trim()).collect(Collectors.toList());
		expressions = new ArrayList<>();
		defsMap = new HashMap<>();
		for (String line : lines) {
			LeftRight leftRight = new LeftRight(line, -1);
			
			if (leftRight.isExpression()) {
				getExpressions().add(line);
			} else if (leftRight.isDef()) {
				// With HashMap.put, a later definition of the same name replaces the earlier one.
				getDefsMap().put(leftRight.getVariableName(), leftRight.getExpressionDef());
			} else {
				throw new InvalidFileException(line);
			}
		}
	}

	public List<String> getLines() {
		return lines;
	}

	public Map<String, Object> getDefsMap() {
		return defsMap;
	}

	public List<String> getExpressions() {
		return expressions;
	}

	public List<String> getIncludes() {
		return includes;
	}
	
	public boolean isWithoutPredefined() {
		return withoutPredefined;
	}

	/**
	 * Simple test.
	 */
	public static void main(String[] args) {
		// The sample covers a continuation line, a semicolon split, an include, a quoted semicolon
		// and both kinds of comment.
		String string = "f(x) : x * x\n +5;@include abcd\n\"text;\"\ny: 10\n#poznamka\nf(y) #vypocet f(y)";
		System.out.println(string);
		System.out.println("=====");
		
		MFileParser mFileParser = new MFileParser(string);
		List<String> expressions = mFileParser.getExpressions();
		Map<String, Object> defsMap = mFileParser.getDefsMap();

		for (String expression : expressions) {
			// Each expression is evaluated against every definition in the file.
			ExpressionParser expressionParser = new ExpressionParser(expression, defsMap);
			System.out.println(expression + " is " + expressionParser.evaluate());
		}
	}
}
