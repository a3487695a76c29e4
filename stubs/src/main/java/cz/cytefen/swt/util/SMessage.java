/* Stand-in for the maker's SWT helpers: runs code that may throw and shows a failure on the status line. */
package cz.cytefen.swt.util;

import cz.cytefen.swt.status.StatusUtil;

import org.slf4j.LoggerFactory;

public class SMessage {
    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    public static void withErrorStatus(ThrowingRunnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            LoggerFactory.getLogger(SMessage.class).error("Failed", e);
            StatusUtil.setErrorStatus(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }
}
