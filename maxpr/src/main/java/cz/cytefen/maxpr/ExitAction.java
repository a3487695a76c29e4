package cz.cytefen.maxpr;

import org.eclipse.jface.action.Action;

/**
 * Push-button action that calls close() on the given FensarenGui.
 */
public class ExitAction extends Action {
	private FensarenGui fensarenGui;

	public ExitAction(FensarenGui fensarenGui) {
		super("Exit", Action.AS_PUSH_BUTTON);
		this.fensarenGui = fensarenGui;
	}

	@Override
	public void run() {
		fensarenGui.close();
	}
}
