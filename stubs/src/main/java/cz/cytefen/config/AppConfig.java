/* Stand-in for the maker's configuration library: the application's folder in the user's home. */
package cz.cytefen.config;

import java.io.File;

public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    private ConfigStore configStore;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void init(String dirName) {
        File dir = new File(System.getProperty("user.home"), dirName);
        dir.mkdirs();
        configStore = new ConfigStore(new File(dir, "config.properties"));
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }
}
