/*
 * Sink that collects result strings, can clear them, and shows a status message.
 */
package cz.cytefen.maxpr;

public interface AppendableResult {

	void appendResult(String string);

	void clearResults();

	void setStatus(String message);

}
