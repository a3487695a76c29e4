/*
 * GUI tests for a program started with a file argument. The tests run in method-name order on one
 * shared window, so each starts from the state the previous one left. Before all tests, the
 * configuration is written with a window size and a proxy that points at a local HttpServer. That
 * server records every requested URI and answers 404. The program is then started on calc.mik.
 */
package cz.cytefen.maxpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.graphics.Point;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window started with a file as its argument, on a configuration written before: its size and a
 * proxy, here a local server that records what it is asked for.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class FensarenGuiFileTest {
	/**
	 * The folder is static so it is shared by all tests; Gui.start makes it the user's home
	 * folder.
	 */
	@TempDir
	static Path home;
	static Path file;
	static Gui gui;
	static HttpServer proxy;
	static List<String> proxied = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void start() throws IOException {
		proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", exchange -> {
			// toString keeps the absolute URL that a proxy receives, which shows that the include
			// went through the proxy.
			proxied.add(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		proxy.start();
		Files.createDirectories(home.resolve(".fensaren"));
		// The port is read from the running server, so the configuration points at the port it
		// actually bound.
		Files.writeString(home.resolve(".fensaren/config.properties"), "window.width=640\nwindow.height=560\nproxy.host="
				+ InetAddress.getLoopbackAddress().getHostAddress() + "\nproxy.port=" + proxy.getAddress().getPort() + "\n");
		file = home.resolve("calc.mik");
		Files.writeString(file, "x: 5\n1 / x");
		gui = Gui.start(home, file.toString());
	}

	@AfterAll
	static void stop() {
		proxy.stop(0);
	}

	@Test
	void a_startLoadsTheFileAtTheStoredSize() {
		// The window title becomes the file's path once the file is loaded.
		gui.uiWaitFor(() -> gui.shell.getText().equals(file.toString()));
		assertEquals("x: 5\n1 / x", gui.ui(() -> gui.editor().getText()));
		// Waits for the evaluation of 1 / x with x = 5, which gives 0.2.
		gui.waitFor(() -> "0.2".equals(gui.results()));
		assertEquals(new Point(640, 560), gui.ui(gui.shell::getSize));
	}

	@Test
	void b_httpIncludeGoesThroughTheStoredProxy() {
		gui.type("@include http://fensaren.invalid/lib.jar\n1");
		// The proxy answers 404, so the download fails and the failure shows on the status line.
		gui.waitFor(() -> gui.status().startsWith("Unable to parse Unable to download http://fensaren.invalid/lib.jar"));
		assertEquals("http://fensaren.invalid/lib.jar", proxied.get(0));
	}

	@Test
	void c_saveWritesTheFileAndDropsTheStar() throws IOException {
		gui.type("2 * 3");
		// Typing marks the title with " *" for unsaved changes; saving removes it.
		assertEquals(file + " *", gui.ui(gui.shell::getText));
		gui.select(gui.button("Save Current File"));
		gui.waitFor(() -> ("Saved to " + file).equals(gui.status()));
		assertEquals("2 * 3", Files.readString(file));
		assertEquals(file.toString(), gui.ui(gui.shell::getText));
	}

	@Test
	void d_newClearsTheTextAndTheFileName() {
		gui.select(gui.button("New Calculations"));
		gui.uiWaitFor(() -> gui.editor().getText().isEmpty() && gui.shell.getText().isEmpty());
	}

	@Test
	void e_exitClosesTheWindow() {
		// Selects the first item of the first menu-bar menu, then waits until the shell is
		// disposed.
		gui.select(gui.ui(() -> gui.shell.getMenuBar().getItem(0).getMenu().getItem(0)));
		gui.waitFor(gui.shell::isDisposed);
	}
}
