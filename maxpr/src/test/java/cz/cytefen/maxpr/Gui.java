/*
 * Runs FensarenGuiMain.main on a daemon thread named "ui" and lets the test thread reach its
 * widgets. start sets user.home to the test's folder, then polls until that thread has a Display
 * and a visible shell. ui runs a callable through syncExec and rethrows its failure. waitFor polls
 * every 100 ms for up to 20 s until it gets a value that is neither null nor false. select posts a
 * Selection event with asyncExec, so a dialog it opens doesn't block the test. Widgets are found
 * by walking the shell's tree, so the editor and the results are the first and second StyledText.
 */
package cz.cytefen.maxpr;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * The program started by FensarenGuiMain on a thread of its own; the test thread reaches its widgets
 * through the display.
 */
class Gui {
	final Display display;
	final Shell shell;

	private Gui(Display display, Shell shell) {
		this.display = display;
		this.shell = shell;
	}

	static Gui start(Path home, String... args) {
		// Set before main runs, so the program takes the test's folder as the user's home.
		System.setProperty("user.home", home.toString());
		Thread thread = new Thread(() -> FensarenGuiMain.main(args), "ui");
		// A daemon thread doesn't keep the JVM alive if a test never closes the window.
		thread.setDaemon(true);
		thread.start();
		// findDisplay gives null until the "ui" thread has created its display.
		Display display = waitFor(() -> Display.findDisplay(thread));
		Shell shell = waitFor(() -> call(display, () -> Arrays.stream(display.getShells()).filter(Shell::isVisible).findFirst().orElse(null)));
		return new Gui(display, shell);
	}

	static <T> T waitFor(Supplier<T> supplier) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			T value = supplier.get();
			// Null and Boolean.FALSE both mean not ready yet, so a supplier may return a condition
			// or the object being waited for.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// fail throws; the return only satisfies the return type.
		return fail("Timed out");
	}

	private static <T> T call(Display display, Callable<T> callable) {
		// The lists carry the result and the exception out of the runnable. syncExec waits until
		// the runnable ends, so they are filled when it returns.
		List<T> result = new ArrayList<>();
		List<Exception> failure = new ArrayList<>();
		display.syncExec(() -> {
			try {
				result.add(callable.call());
			} catch (Exception e) {
				failure.add(e);
			}
		});
		if (!failure.isEmpty()) {
			throw new IllegalStateException(failure.get(0));
		}
		// A callable that returns null adds null, so get(0) still works and gives null.
		return result.get(0);
	}

	<T> T ui(Callable<T> callable) {
		return call(display, callable);
	}

	void uiWaitFor(Callable<Boolean> condition) {
		waitFor(() -> ui(condition));
	}

	/**
	 * Searches depth-first in child order. A matching composite is listed before its descendants
	 * and is searched too.
	 */
	static <T extends Widget> List<T> find(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	StyledText editor() {
		return find(shell, StyledText.class).get(0);
	}

	String results() {
		return ui(() -> find(shell, StyledText.class).get(1).getText());
	}

	String status() {
		// String.valueOf turns a null label text into "null", so comparing with equals can't
		// throw.
		return ui(() -> String.valueOf(find(shell, CLabel.class).get(0).getText()));
	}

	Button button(String toolTip) {
		return ui(() -> find(shell, Button.class).stream().filter(b -> toolTip.equals(b.getToolTipText())).findFirst().get());
	}

	/** Puts the text into the editor and releases a key, as typing does. */
	void type(String text) {
		ui(() -> {
			editor().setText(text);
			Event event = new Event();
			// setText fires no key event, so a key release carrying a character is sent to the
			// editor's listeners.
			event.character = 'x';
			editor().notifyListeners(SWT.KeyUp, event);
			return null;
		});
	}

	/** Selects the widget later, so that a dialog it opens doesn't hold up the test. */
	void select(Widget widget) {
		display.asyncExec(() -> widget.notifyListeners(SWT.Selection, new Event()));
	}

	/** The dialog shell that the main window opened. */
	Shell dialog() {
		// A dialog is a visible child shell of the main shell; the call polls until one shows.
		return waitFor(() -> ui(() -> Arrays.stream(shell.getShells()).filter(Shell::isVisible).findFirst().orElse(null)));
	}

	void press(Shell dialog, String label) {
		// The button is found by its label text, and the call waits until the dialog is disposed,
		// so the next step sees it closed.
		select(ui(() -> find(dialog, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().get()));
		uiWaitFor(dialog::isDisposed);
	}
}
