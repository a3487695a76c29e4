/* Stand-in for the maker's SWT helpers: logs mouse clicks at debug level. */
package cz.cytefen.swt.key;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MouseLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger(MouseLogger.class);

    public static void init() {
        Display.getCurrent().addFilter(SWT.MouseDown, e -> LOGGER.debug("Mouse {} at {},{} on {}", e.button, e.x, e.y, e.widget));
    }
}
