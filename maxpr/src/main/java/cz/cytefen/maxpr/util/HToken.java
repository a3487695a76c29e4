package cz.cytefen.maxpr.util;

import cz.cytefen.mexpr.exception.syntax.IllegalTokenException;

/**
 * Util class to tokenize expression to tokens
 */
public class HToken {
	/**
	 * Characters that are placed in token itself
	 */
	private static final String specialOneChar = "(){}[]+-/*;%^,:";

	/**
	 * Whole source text, shared by every token produced from it.
	 */
	private String str;

	private String token;

	/**
	 * Start and exclusive end of this token in str. Null only on the instance built from the
	 * string, so scanning then starts at 0.
	 */
	private int[] tokenPos;

	/**
	 * Cache of the next Token
	 */
	private HToken nextToken;

	/**
	 * If the Next Token has been cached into {@link #nextToken}
	 */
	private boolean nextTokenPresent;

	/**
	 * Used for tokens created while scanning; nextInternal fills in all their fields.
	 */
	private HToken() {

	}

	/**
	 * Constructor to use only for the first time to start fetching from the beginning of the string
	 * 
	 * @param str
	 */
	public HToken(String str) {
		this.str = str;
	}

	/**
	 * @return Next token
	 */
	public HToken next() {
		// A token caches its successor, so calling next() twice on the same instance returns the
		// same token. Advance by calling next() on the returned token.
		if (nextTokenPresent) {
			return nextToken;
		}
		HToken fToken = nextInternal();
		if (fToken == null) {
			throw new IllegalStateException("Unexpected end");
		}
		return fToken;
	}

	/**
	 * Store the next token for {@link #next()} to work
	 * 
	 * @return token or null if end is reached
	 */
	private HToken nextInternal() {
		int[] nextTokenDim = findToken(str, tokenPos == null ? 0 : tokenPos[1]);
		if (nextTokenDim == null) {
			return null;
		}
		HToken fToken = new HToken();
		fToken.tokenPos = nextTokenDim;
		fToken.token = str.substring(nextTokenDim[0], nextTokenDim[1]);
		fToken.str = str;
		// Caching here lets hasNext() followed by next() scan the text only once.
		nextToken = fToken;
		nextTokenPresent = true;
		return fToken;
	}

	/**
	 * @return true if it can be readed by {@link #next()}
	 */
	public boolean hasNext() {
		// Rescans and replaces the cache on every call, so it throws IllegalTokenException on bad
		// input just as next() does.
		return nextInternal() != null;
	}

	/**
	 * Find token
	 * 
	 * @param str
	 * @param fromPos
	 * @return position doublet or null if end is reached
	 */
	private static int[] findToken(String str, int fromPos) {
		for (int i = fromPos; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (Character.isWhitespace(ch)) {
				continue;
			} else if (ch == '@' && isOnLineBeginning(i, str)) {
				int end = findStringLineEnd(i, str);
				// Runs up to the first CR or LF, excluding it, or to the end of the text.
				return new int[] { i, end == -1 ? str.length() : end };
			} else if (ch == '#') {
				// A comment may start mid-line and takes the rest of that line.
				int end = findStringLineEnd(i, str);
				return new int[] { i, end == -1 ? str.length() : end };
			} else if (specialOneChar.indexOf(ch) != -1) {
				return new int[] { i, i + 1 };
			} else if (ch == '"') {
				// There are no escape sequences: the string ends at the next double quote.
				return parseText(str, i);
			} else if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || ch == '_'
					|| ch == '+' || ch == '-') {
				if (ch >= '0' && ch <= '9') {
					return parseNumber(str, i);
				}
				int j;
				for (j = i + 1; j < str.length(); j++) {
					char chNow = str.charAt(j);
					if (Character.isWhitespace(chNow)) {
						break;
					} else if (specialOneChar.indexOf(chNow) != -1) {
						break;
					} else if ((chNow >= 'A' && chNow <= 'Z') || (chNow >= 'a' && chNow <= 'z')
							|| (chNow >= '0' && chNow <= '9') || chNow == '_') {

					} else {
						// The reported text includes the offending character. For "a.b" it is "a."
						// at offset 0 with length 2.
						throw new IllegalTokenException(str.substring(i, j + 1), i, 1 + j - i);
					}
				}
				return new int[] { i, j };
			} else {
				throw new IllegalTokenException(Character.toString(ch), i, 1);
			}
		}
		return null;
	}

	/**
	 * Parse text like "ahoj" up to the next double quote
	 * 
	 * @param str
	 * @param firstDoubleQuoteCharacterIndex
	 * @return dim
	 */
	private static int[] parseText(String str, int firstDoubleQuoteCharacterIndex) {
		int indexOf = str.indexOf('"', firstDoubleQuoteCharacterIndex + 1);
		if (indexOf < 0) {
			String rest = str.substring(firstDoubleQuoteCharacterIndex);
			throw new IllegalTokenException(rest, firstDoubleQuoteCharacterIndex, rest.length(), str);
		}
		return new int[] { firstDoubleQuoteCharacterIndex, indexOf + 1 };
	}

	/**
	 * Parse number like 54.34E-7 or 54
	 * 
	 * @param str
	 * @param firstNumberCharacterIndex
	 * @return dim
	 */
	private static int[] parseNumber(String str, int firstNumberCharacterIndex) {
		/**
		 * after exponent character
		 */
		boolean exponentState = false;
		boolean numberInExponent = false;
		char ch;
		int i;
		// "54.34E-7" yields [0, 8]. "1e+x" backs off to the token "1".
		for (i = firstNumberCharacterIndex + 1; i < str.length(); i++) {
			ch = str.charAt(i);
			if (ch >= '0' && ch <= '9') {
				if (exponentState) {
					numberInExponent = true;
				}
			} else if (ch == '.') {
				// A dot must be followed by a digit, so "5." and "5.x" are rejected.
				i++;
				if (i >= str.length()) {
					String rest = str.substring(firstNumberCharacterIndex);
					throw new IllegalTokenException(rest, firstNumberCharacterIndex, rest.length(), str);
				}
				ch = str.charAt(i);
				if (ch < '0' || ch > '9') {
					throw new IllegalTokenException(str.substring(firstNumberCharacterIndex, i),
							firstNumberCharacterIndex, i - firstNumberCharacterIndex);
				}
			} else if (ch == 'E' || ch == 'e') {
				if (exponentState) {
					throw new IllegalTokenException(str.substring(firstNumberCharacterIndex, i),
							firstNumberCharacterIndex, i - firstNumberCharacterIndex);
				}
				i++;
				if (i >= str.length()) {
					i--;
					break;
				}
				ch = str.charAt(i);
				if (ch == '+' || ch == '-' || Character.isDigit(ch)) {
					if (!Character.isDigit(ch)) {
						i++;
					}
					if (i >= str.length()) {
						String rest = str.substring(firstNumberCharacterIndex);
						throw new IllegalTokenException(rest, firstNumberCharacterIndex, rest.length());
					}
					ch = str.charAt(i);
					if (ch >= '0' && ch <= '9') {
						exponentState = true;
						numberInExponent = true;
					} else {
						// A sign with no digit after it steps back to the 'E', so the token ends
						// before it. "1e+x" gives "1".
						i -= 2;
						break;
					}
				} else {
					// A letter with no sign or digit after it steps back to the 'E' too. "1ex" gives "1".
					i--;
					break;
				}
			} else {
				break;
			}
		}

		if (exponentState && !numberInExponent) {
			throw new IllegalTokenException(str.substring(firstNumberCharacterIndex, i), firstNumberCharacterIndex,
					i - firstNumberCharacterIndex);
		}

		return new int[] { firstNumberCharacterIndex, i };
	}

	/**
	 * @return string representation of this token
	 */
	public String getString() {
		return token;
	}

	@Override
	public String toString() {
		return token;
	}

	/**
	 * @return unsigned 0 based position of token in a string
	 */
	public int getOffset() {
		return tokenPos[0];
	}

	public int getLength() {
		return tokenPos[1] - tokenPos[0];
	}

	public String getExpressionFromPos() {
		return str.substring(tokenPos[0]);
	}

	/**
	 * Check if the expression is text expression
	 * 
	 * @param string
	 * @return true if text expression
	 */
	public static boolean isText(String string) {
		return string.startsWith("\"");
	}

	/**
	 * Get ending position based either on CR or LF
	 * 
	 * @param fromPos
	 * @param text
	 * @return end - unsigned position
	 */
	public static int findStringLineEnd(int fromPos, String text) {
		int rPos = text.indexOf("\r", fromPos);
		// For "\r\n" the CR comes first, so the line end excludes both characters.
		int nPos = text.indexOf("\n", fromPos);
		if (rPos == -1) {
			return nPos;
		} else if (nPos == -1) {
			return rPos;
		}
		return Math.min(rPos, nPos);
	}

	/**
	 * Check if the pos is position that has CR or LF before it or beginning
	 * 
	 * @param pos
	 * @param text
	 * @return true if is on a new line position
	 */
	public static boolean isOnLineBeginning(int pos, String text) {
		// The start of the text counts as a line beginning.
		if (pos == 0) {
			return true;
		}
		char ch = text.charAt(pos - 1);
		return ch == '\r' || ch == '\n';
	}
}
