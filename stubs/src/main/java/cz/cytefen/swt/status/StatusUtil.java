/* Stand-in for the maker's SWT helpers: the window's status line, for messages from anywhere. */
package cz.cytefen.swt.status;

import org.eclipse.jface.action.StatusLineManager;

public class StatusUtil {
    private static StatusLineManager statusLineManager;

    public static void setStatusLineManager(StatusLineManager manager) {
        statusLineManager = manager;
    }

    public static void setErrorStatus(String message) {
        if (statusLineManager != null) {
            statusLineManager.setErrorMessage(message);
        }
    }
}
