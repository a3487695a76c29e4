package cz.cytefen.maxpr;

public class VariableEntity {
	/**
	 * line number, which is the result row
	 */
	public int row;
	public String name;
	public Short realValue;
	public Short valueToSet;
	@Override
	public String toString() {
		// Prints as row:name=realValue|valueToSet, with an unset value shown as null.
		return row + ":" + name + "=" + realValue + "|" + valueToSet;
	}
}
