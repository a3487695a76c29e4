/*
 * A JFace title-area dialog that shows the proxy host and port from the application's ConfigStore
 * in two labelled text fields. On OK it checks the port and writes both values back, then closes.
 * The message line says the values take effect from the next start.
 */
package cz.cytefen.maxpr.dialog;

import cz.cytefen.config.AppConfig;
import cz.cytefen.config.ConfigStore;
import cz.cytefen.swt.util.Create;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the proxy host and port kept in the configuration. An empty host or port means no proxy.
 * They are read when the program starts.
 */
public class SettingsDialog extends TitleAreaDialog {
	private Text hostText;
	private Text portText;

	public SettingsDialog(Shell shell) {
		super(shell);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);

		setTitle("Settings");
		setMessage("Proxy for downloading included libraries, used from the next start", IMessageProvider.NONE);
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The fields go in a two-column grid, label then text, inside the area the superclass
		// made.
		Composite composite = (Composite) super.createDialogArea(parent);
		Composite fields = new Composite(composite, SWT.NONE);
		fields.setLayout(new GridLayout(2, false));
		fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		ConfigStore configStore = AppConfig.getInstance().getConfigStore();
		hostText = field(fields, "Proxy host:", configStore.getValue("proxy.host", ""));
		// -1, the default used when no port is stored, is shown as an empty field instead of "-1".
		int port = configStore.getIntValue("proxy.port", -1);
		portText = field(fields, "Proxy port:", port == -1 ? "" : Integer.toString(port));
		return composite;
	}

	private static Text field(Composite parent, String label, String value) {
		Create.label(parent, label);
		return Create.text(parent, value, text -> text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false)));
	}

	@Override
	protected void okPressed() {
		String port = portText.getText().trim();
		// An empty port, or one to five digits, is accepted. For example "31a" or "123456" shows
		// the error and leaves the dialog open with nothing stored.
		if (!port.isEmpty() && !port.matches("\\d{1,5}")) {
			setErrorMessage("The port must be a number");
			return;
		}
		ConfigStore configStore = AppConfig.getInstance().getConfigStore();
		configStore.putValue("proxy.host", hostText.getText().trim());
		// The trimmed text is stored as it is, so an empty field stores an empty value rather than
		// removing the key.
		configStore.putValue("proxy.port", port);
		// The superclass closes the dialog only after both values have been stored.
		super.okPressed();
	}
}
