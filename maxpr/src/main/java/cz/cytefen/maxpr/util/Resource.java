/*
 * Reads the "version" property from /version.properties on the classpath, loading the file again
 * on each call and rethrowing a read failure unchecked.
 */
package cz.cytefen.maxpr.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Values that the build writes into the program's resources.
 */
public class Resource {
	public static String getVersion() {
		Properties properties = new Properties();
		try (InputStream in = Resource.class.getResourceAsStream("/version.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return properties.getProperty("version");
	}
}
