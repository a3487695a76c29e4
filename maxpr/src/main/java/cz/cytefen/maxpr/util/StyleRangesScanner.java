/*
 * Builds SWT style ranges for syntax highlighting by walking the tokens of HToken over the string
 * and giving each token one color, chosen by its exact text or its first character. The
 * findStringLineEnd helper stands alone and returns the earliest CR or LF at or after a position.
 * An empty string gives an empty list.
 */
package cz.cytefen.maxpr.util;

import cz.cytefen.graphfw.color.ColorUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;

/**
 * Scan specified string for characteristics that it will color especially
 */
public class StyleRangesScanner {
	/*
	 * Now define colors
	 */
	private static List<String> OPERATORS = List.of("+", "-", "*", "/", "^");
	private static List<String> PARENTHESES = List.of("(", ")");
	private static Color OPERATORS_COLOR = ColorUtil.getColorByRGB(127, 0, 85);
	private static Color PARENTHESES_COLOR = ColorUtil.getColor("#C45606");
	private static Color NUMBER_COLOR = ColorUtil.getColor("#0000FF");
	private static Color IDENT_COLOR = ColorUtil.getColorByRGB(64, 128, 128);
	private static Color STRING_COLOR = ColorUtil.getColorByRGB(128, 128, 0);
	private static Color COMMENT_COLOR = ColorUtil.getColor("#666666");
	private static Color DIRECTIVE_COLOR = ColorUtil.getColor("#ED17D5");

	/**
	 * Get style ranges.
	 * 
	 * @param str string
	 * @return list of style ranges
	 */
	public static List<StyleRange> getStyleRanges(String str) {
		List<StyleRange> ranges = new ArrayList<>();
		try {
			HToken fToken = new HToken(str);
			// hasNext caches the following token inside the current HToken, so next() returns that
			// cached token and must come after it. Reassigning fToken makes the next scan start at
			// the end of the new token.
			while (fToken.hasNext()) {
				fToken = fToken.next();
				String string = fToken.getString();
				// The '@' and '#' tokens run to the line end, so they are tested first. A token
				// starting with '_' or a character such as ';' matches no branch and gets no
				// range.
				if (string.charAt(0) == '@') {
					ranges.add(new StyleRange(fToken.getOffset(), fToken.getLength(), DIRECTIVE_COLOR, null, SWT.NORMAL));
				} else if (string.charAt(0) == '#') {
					ranges.add(new StyleRange(fToken.getOffset(), fToken.getLength(), COMMENT_COLOR, null, SWT.NORMAL));
				} else if (OPERATORS.contains(string)) {
					ranges.add(
							new StyleRange(fToken.getOffset(), fToken.getLength(), OPERATORS_COLOR, null, SWT.NORMAL));
				} else if (PARENTHESES.contains(string)) {
					ranges.add(
							new StyleRange(fToken.getOffset(), fToken.getLength(), PARENTHESES_COLOR, null, SWT.NORMAL));
				} else if (Character.isDigit(string.charAt(0))) {
					ranges.add(new StyleRange(fToken.getOffset(), fToken.getLength(), NUMBER_COLOR, null, SWT.NORMAL));
				} else if (Character.isAlphabetic(string.charAt(0))) {
					ranges.add(new StyleRange(fToken.getOffset(), fToken.getLength(), IDENT_COLOR, null, SWT.NORMAL));
				} else if (string.charAt(0) == '"') {
					ranges.add(new StyleRange(fToken.getOffset(), fToken.getLength(), STRING_COLOR, null, SWT.NORMAL));
				}
			}
		} catch (Exception e) {
			// an invalid token ends highlighting; ranges found so far are kept
		}
		return ranges;
	}

	/**
	 * Get ending position based either on CR or LF
	 * 
	 * @param fromPos fromPos
	 * @param text    text
	 * @return end - unsigned position
	 */
	public static int findStringLineEnd(int fromPos, String text) {
		// For "a\r\nb" from position 0, rPos is 1 and nPos is 2, so the result is 1. The result is
		// -1 only when neither character follows.
		int rPos = text.indexOf("\r", fromPos);
		int nPos = text.indexOf("\n", fromPos);
		if (rPos == -1) {
			return nPos;
		} else if (nPos == -1) {
			return rPos;
		}
		return Math.min(rPos, nPos);
	}
}
