package cz.cytefen.maxpr;

import org.eclipse.jface.action.Action;

/**
 * Push-button action that calls close() on the given FensarenGui.
 */
public class ExitAction extends Action {
	private FensarenGui sruleIde;

	public ExitAction(FensarenGui sruleIde) {
		super("Exit", Action.AS_PUSH_BUTTON);
		this.sruleIde = sruleIde;
	}

	@Override
	public void run() {
		sruleIde.close();
	}
}
