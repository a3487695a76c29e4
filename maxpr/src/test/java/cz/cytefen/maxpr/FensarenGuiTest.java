/*
 * GUI tests on one window started with no file, run in method-name order so that each test builds
 * on the window state left by the earlier ones. They drive the program through Gui: typed text,
 * results and status, toolbar tooltips, the Menu button's popup menu and the dialogs it opens.
 * config() rereads the properties file the program writes, to check what was stored. The last test
 * calls DrawGraphUtil directly on a graph composite it creates.
 */
package cz.cytefen.maxpr;

import static cz.cytefen.maxpr.Gui.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.cytefen.graphfw.figure.FunctionFigure;
import cz.cytefen.graphfw.graphcomposite.GraphReadComposite;
import cz.cytefen.mexpr.type.DoubleHolder;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window started with no file, in a home folder with no ~/.fensaren yet.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class FensarenGuiTest {
	@TempDir
	static Path home;
	static Gui gui;

	@BeforeAll
	static void start() {
		gui = Gui.start(home);
	}

	/**
	 * The file is read anew on each call, so it shows writes made since; it throws if the file
	 * doesn't exist yet.
	 */
	static Properties config() throws IOException {
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(home.resolve(".fensaren/config.properties"))) {
			properties.load(reader);
		}
		return properties;
	}

	MenuItem menuItem(String text) {
		// The items come from the menu attached to the Menu button; get() fails the test if no
		// item has the text.
		return gui.ui(() -> Stream.of(gui.button("Menu").getMenu().getItems()).filter(i -> i.getText().equals(text)).findFirst().get());
	}

	static String texts(Shell dialog) {
		// Label texts come first, then text-field texts, joined by newlines, so a dialog's content
		// can be searched as one string.
		return gui.ui(() -> Stream.concat(find(dialog, Label.class).stream().map(Label::getText), find(dialog, Text.class).stream().map(Text::getText))
				.collect(Collectors.joining("\n")));
	}

	@Test
	void a_startOpensTheWindowAndSavesItsSizeOnResize() throws IOException {
		assertEquals("Fensaren-Gui", gui.ui(() -> gui.shell.getText()));
		assertEquals("Text", gui.ui(() -> find(gui.shell, Group.class).get(0).getText()));
		// Only toolbar buttons carry an image; they are listed by tooltip in widget order.
		List<String> buttons = gui.ui(() -> find(gui.shell, Button.class).stream().filter(b -> b.getImage() != null).map(Button::getToolTipText).toList());
		assertEquals(List.of("New Calculations", "Open File", "Save Current File", "Save As Another File", "Menu", "Stop Evaluation"), buttons);
		assertEquals("&File", gui.ui(() -> gui.shell.getMenuBar().getItem(0).getText()));

		gui.ui(() -> {
			// The file is read right after setSize with no waiting, so the new size must be
			// written while the resize is handled.
			gui.shell.setSize(650, 610);
			return null;
		});
		assertEquals("650", config().getProperty("window.width"));
		assertEquals("610", config().getProperty("window.height"));
	}

	@Test
	void b_typingShowsOneResultPerExpressionAndFailuresOnTheStatusLine() {
		// Worked: y = x * 2 = 10 even though x is defined later, so y / 4 = 2.5. The call f(3, 4)
		// spans two lines and gives 5 + PI - PI = 5.0. The string is shown without its quotes, and
		// definitions give no result line.
		gui.type("y: x * 2 # y first\nx: 5\nf(a, b): sqrt(a ^ 2 + b ^ 2)\ny / 4; f(3,\n  4) + PI - PI\n\"a text\"");
		gui.waitFor(() -> "2.5\n5.0\na text".equals(gui.results()));

		// Each failure replaces the status. A syntax error shows the parser's message alone, a
		// file-structure error is prefixed "Unable to parse", and an evaluation error reads
		// "Unable to evaluate <expression> - <reason>".
		gui.type("sqrt(");
		gui.waitFor(() -> "Unexpected end of expression 'sqrt('".equals(gui.status()));
		gui.type("1 + 2: 3");
		gui.waitFor(() -> gui.status().startsWith("Unable to parse Invalid string '1 + 2: 3'"));
		gui.type("@wp\nsqrt(4)");
		gui.waitFor(() -> "Unable to evaluate sqrt(4) - Unknown function 'sqrt'".equals(gui.status()));
	}

	@Test
	void c_editorColoursWhatIsTyped() {
		String text = "@wp\nf(x): 2.5E-1 * x # c\n\"t\"";
		gui.type(text);
		StyledText editor = gui.ui(gui::editor);
		// Expected colours are paired by index with the tokens. Each token is looked up at its
		// first occurrence in the text, so each one must first appear where it has the kind being
		// checked.
		RGB[] expected = {new RGB(0xED, 0x17, 0xD5), new RGB(64, 128, 128), new RGB(0xC4, 0x56, 0x06), new RGB(0, 0, 255),
				new RGB(127, 0, 85), new RGB(0x66, 0x66, 0x66), new RGB(128, 128, 0)};
		String[] tokens = {"@", "f", "(", "2.5E-1", "*", "# c", "\"t\""};
		for (int i = 0; i < tokens.length; i++) {
			int offset = text.indexOf(tokens[i]);
			assertEquals(expected[i], gui.ui(() -> editor.getStyleRangeAtOffset(offset).foreground.getRGB()), tokens[i]);
		}
	}

	@Test
	void d_stopAbandonsTheEvaluation() throws InterruptedException {
		gui.type("1");
		gui.waitFor(() -> "1.0".equals(gui.results()));
		// Typing and stopping happen in one UI call, so Stop arrives before the evaluation started
		// by the typed key can show its result.
		gui.ui(() -> {
			gui.type("20 + 22");
			gui.button("Stop Evaluation").notifyListeners(SWT.Selection, new Event());
			return null;
		});
		// The status is read at once, because Stop sets it during its own event.
		assertEquals("Stopped", gui.status());
		// After 1.5 s the result 42 of 20 + 22 must still be absent, which shows the stopped
		// evaluation's result is dropped.
		Thread.sleep(1500);
		assertFalse(gui.results().contains("42"));
	}

	@Test
	void e_settingsKeepTheProxy() throws IOException {
		gui.select(menuItem("Settings"));
		Shell dialog = gui.dialog();
		gui.ui(() -> {
			// The editable Text widgets are the host and port fields, in that order.
			List<Text> fields = find(dialog, Text.class).stream().filter(Text::getEditable).toList();
			fields.get(0).setText("proxy.example");
			fields.get(1).setText("3128");
			return null;
		});
		gui.press(dialog, "OK");
		assertEquals("proxy.example", config().getProperty("proxy.host"));
		assertEquals("3128", config().getProperty("proxy.port"));

		gui.select(menuItem("Settings"));
		Shell again = gui.dialog();
		// texts lists labels before fields, so the stored host and port appear on adjacent lines.
		assertTrue(texts(again).contains("proxy.example\n3128"));
		gui.press(again, "Cancel");
	}

	@Test
	void f_aboutShowsHelpAndVersion() {
		gui.select(menuItem("About"));
		Shell dialog = gui.dialog();
		// (?s) lets .* cross line breaks, so "Version" followed by three dot-separated numbers may
		// appear anywhere.
		assertTrue(texts(dialog).matches("(?s).*Version \\d+\\.\\d+\\.\\d+.*"), texts(dialog));
		assertTrue(gui.ui(() -> find(dialog, StyledText.class).get(0).getText().contains("f(a, b): sqrt(a ^ 2 + b ^ 2)")));
		gui.press(dialog, "OK");
	}

	/**
	 * Types the text first because the dialog lists the libraries for the current text. It returns
	 * the tab titles with all the dialog's text appended as a last element, which is why the list
	 * is built with Collectors.toList and can be added to.
	 */
	List<String> funcsDialogTabs(String text) {
		gui.type(text);
		gui.select(menuItem("Functions and Constants"));
		Shell dialog = gui.dialog();
		List<String> tabs = gui.ui(() -> Stream.of(find(dialog, TabFolder.class).get(0).getItems()).map(TabItem::getText).collect(Collectors.toList()));
		tabs.add(texts(dialog));
		gui.press(dialog, "OK");
		return tabs;
	}

	@Test
	void g_functionsAndConstantsHaveATabPerLibraryAndKind() {
		List<String> tabs = funcsDialogTabs("1");
		assertEquals(List.of("Basic funcs", "Basic consts"), tabs.subList(0, 2));
		assertFalse(tabs.get(2).contains("@wp"));
		tabs = funcsDialogTabs("@wp\n1");
		// A single element means the folder has no tabs, only the appended dialog text.
		assertEquals(1, tabs.size());
		assertTrue(tabs.get(0).contains("Note: the predefined functions are disabled with @wp directive"));
	}

	@Test
	void h_ctrlSpaceProposesAndInsertsAFunction() {
		gui.type("1 + ");
		// Ctrl+Space opens a dialog, so the key event is posted with asyncExec; syncExec would
		// block the test until the dialog closed. The caret is at 4, the end of "1 + ".
		gui.display.asyncExec(() -> {
			gui.editor().setSelection(4);
			Event event = new Event();
			event.stateMask = SWT.CTRL;
			event.keyCode = ' ';
			gui.editor().notifyListeners(SWT.KeyDown, event);
		});
		Shell dialog = gui.dialog();
		Table table = gui.ui(() -> find(dialog, Table.class).get(0));
		// Column 1 holds the function and constant names.
		List<String> all = gui.ui(() -> Stream.of(table.getItems()).map(i -> i.getText(1)).toList());
		assertTrue(all.containsAll(List.of("sqrt", "max", "PI", "E")), all.toString());
		gui.ui(() -> {
			Text filter = find(dialog, Text.class).stream().filter(Text::getEditable).findFirst().get();
			filter.setText("sqr");
			// The test fires KeyUp after setting the filter text; "sqr" then leaves only sqrt.
			filter.notifyListeners(SWT.KeyUp, new Event());
			return null;
		});
		assertEquals(List.of("sqrt"), gui.ui(() -> Stream.of(table.getItems()).map(i -> i.getText(1)).toList()));

		gui.ui(() -> {
			// Checking an item, sent as a Selection event with detail CHECK, picks it: the dialog
			// closes and the name is inserted at the caret.
			TableItem item = table.getItem(0);
			item.setChecked(true);
			Event event = new Event();
			event.detail = SWT.CHECK;
			event.item = item;
			table.notifyListeners(SWT.Selection, event);
			return null;
		});
		assertTrue(gui.ui(dialog::isDisposed));
		assertEquals("1 + sqrt()", gui.ui(() -> gui.editor().getText()));
		// "1 + sqrt()" is 10 characters long, and caret 9 sits between the parentheses.
		assertEquals(9, gui.ui(() -> gui.editor().getCaretOffset()));
		gui.waitFor(() -> "Unable to evaluate 1 + sqrt() - Function 'sqrt' doesn't take 0 arguments".equals(gui.status()));
	}

	@Test
	void i_drawGraphReplacesTheFiguresAndClearGraphRemovesThem() {
		// Widgets must be made on the UI thread. Two suppliers give figures A and B, and drawing
		// again replaces them rather than adding to them; one supplier leaves only A. clearGraph
		// empties the graph and accepts null without throwing.
		gui.ui(() -> {
			GraphReadComposite graph = new GraphReadComposite(gui.shell, SWT.NONE);
			DrawGraphUtil.drawGraph(graph, new DoubleHolder(), () -> 1.0, () -> 2.0);
			DrawGraphUtil.drawGraph(graph, new DoubleHolder(), () -> 1.0, () -> 2.0);
			assertEquals(List.of("A", "B"), graph.getFigureCollector().getFigures().stream().map(FunctionFigure::getCategory).toList());
			DrawGraphUtil.drawGraph(graph, new DoubleHolder(), () -> 3.0);
			assertEquals(List.of("A"), graph.getFigureCollector().getFigures().stream().map(FunctionFigure::getCategory).toList());
			DrawGraphUtil.clearGraph(graph);
			assertTrue(graph.getFigureCollector().getFigures().isEmpty());
			DrawGraphUtil.clearGraph(null);
			graph.dispose();
			return null;
		});
	}
}
