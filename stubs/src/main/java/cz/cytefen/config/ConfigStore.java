/* Stand-in for the maker's configuration library: values kept in a properties file, saved on each put. */
package cz.cytefen.config;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Properties;

public class ConfigStore {
    private final File file;
    private final Properties properties = new Properties();

    public ConfigStore(File file) {
        this.file = file;
        if (file.isFile()) {
            try (Reader reader = new FileReader(file)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public synchronized String getValue(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        String value = getValue(key, null);
        return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
    }

    public synchronized void putValue(String key, String value) {
        properties.setProperty(key, value);
        try (Writer writer = new FileWriter(file)) {
            properties.store(writer, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void putIntValue(String key, int value) {
        putValue(key, Integer.toString(value));
    }
}
