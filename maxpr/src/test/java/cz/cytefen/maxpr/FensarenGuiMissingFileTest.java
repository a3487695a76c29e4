/*
 * Starting the program on a file that doesn't exist shows the NoSuchFileException name and the
 * path on the status line.
 */
package cz.cytefen.maxpr;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FensarenGuiMissingFileTest {
	@TempDir
	static Path home;

	@Test
	void aMissingFileToOpenShowsTheFailureOnTheStatusLine() {
		Path missing = home.resolve("missing.mik");
		Gui gui = Gui.start(home, missing.toString());
		gui.waitFor(() -> ("NoSuchFileException: " + missing).equals(gui.status()));
	}
}
