package org.fensaren.sourcefile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;

/**
 * Lines splitter.  
 * @see MFileParser#parseLines() 
 */
public class LinesSplitConsumer implements Consumer<Matcher> {
	private boolean inDoubleQuotes;
	int pos = 0;
	private String string;
	private List<String> lines = new ArrayList<>();
	
	public LinesSplitConsumer(String string) {
		this.string = string;
	}

	/**
	 * Called once per quote, line break or '#' match. pos is where the current line's text starts,
	 * or -1 inside a comment, whose text up to the next line break is dropped.
	 */
	@Override
	public void accept(Matcher matcher) {
		if (matcher.group(0).equals("#") ) {
			if (!inDoubleQuotes) {
				
				// A further '#' in the same comment adds nothing.
				if (pos == -1) {
					return;
				}
				
				String str = string.substring(pos, matcher.start());
				lines.add(str);
				pos = -1;
				
				return;
			}
			// A '#' inside quotes is part of the text.
			return;
		} else if (matcher.group(0).equals("\"")) {
			inDoubleQuotes = !inDoubleQuotes;
			return;
		}
		
		if (pos != -1) {
			String str = string.substring(pos, matcher.start());
			lines.add(str);
		}
		pos = matcher.end();
	}

	/**
	 * Returns the index just after the nearest line break before fromPos, or 0. For "ab\ncd" and
	 * fromPos 4 it returns 3.
	 */
	public static int findLineStart(int fromPos, String text) {
		if (fromPos == 0) {
			return 0;
		}
		
		fromPos--;
		
		for (; fromPos >= 0; fromPos--) {
			char ch = text.charAt(fromPos);
			if (ch == '\r' || ch == '\n') {
				return fromPos + 1;
			}
		}
		
		return 0;
	}

	public List<String> getLines() {
		// pos -1 means the text ends in a comment, which is dropped. Moving pos to the end keeps a
		// second call from adding the tail again.
		if (pos > -1 && pos < string.length()) {
			String str = string.substring(pos);
			lines.add(str);
			pos = string.length();
		}
		return lines;
	}
}
