/*
 * Unchecked exception for a source line or directive the parser cannot classify; it keeps the
 * offending text for callers.
 */
package org.fensaren.sourcefile;

public class InvalidFileException extends RuntimeException {
	private static final long serialVersionUID = -5764036244888766301L;
	private String string;

	public InvalidFileException(String string) {
		super("Invalid string '" + string + "' which is neither an expression or variable or function or valid directive definition");
		// Kept separately from the message so callers can get the raw text without parsing the
		// message.
		this.string = string;
	}

	public String getString() {
		return string;
	}
}
