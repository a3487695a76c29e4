/* Stand-in for the maker's SWT helpers: logs key presses at debug level. */
package cz.cytefen.swt.key;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger(KeyLogger.class);

    public static void init() {
        Display.getCurrent().addFilter(SWT.KeyDown, e -> LOGGER.debug("Key {} with {} on {}", e.keyCode, e.stateMask, e.widget));
    }
}
