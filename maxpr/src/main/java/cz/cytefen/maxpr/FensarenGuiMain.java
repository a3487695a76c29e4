/*
 * Starts the application: sets APP_HOME to ConfigUtil's home directory and initialises AppConfig
 * with ".fensaren" before creating the window. It passes the first argument as the file to load,
 * then blocks in open until the window closes.
 */
package cz.cytefen.maxpr;

import cz.cytefen.config.AppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FensarenGuiMain {
    public static void main(String[] args) {
        System.setProperty("APP_HOME", ConfigUtil.getHomeDir().toString());
        AppConfig instance = AppConfig.getInstance();
        instance.init(".fensaren");
        Logger LOGGER = LoggerFactory.getLogger(FensarenGui.class);
        LOGGER.info("Starting");
        FensarenGui maxpression = new FensarenGui();
        if (args.length > 0) {
            maxpression.setInitialFilename(args[0]);
        }
        maxpression.setBlockOnOpen(true);
        maxpression.open();
    }
}
