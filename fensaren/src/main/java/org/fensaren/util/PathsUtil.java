package org.fensaren.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.CodeSource;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PathsUtil {
	private static final Pattern PROTOCOL_PATTERN = Pattern.compile("^([a-z]+):");

	/**
	 * Return directory next to jar when writeable
	 * otherwise .fensaren directory in user home
	 */
	public static File getAppDir(Class<?> mainClass) {
		// Falls back to the .fensaren directory in the user home when the running directory is not
		// writable.
		File runningDirectory = runningDirectory(mainClass);
		if (!runningDirectory.canWrite()) {
			String userHome = System.getProperty("user.home");
			runningDirectory = new File(userHome, ".fensaren");
			runningDirectory.mkdirs();
		}
		return runningDirectory;
	}
	
	/**
	 * Directory next to jar file location or directory itself
	 */
	public static File runningDirectory(Class<?> mainClass) {
		String jarContainingFolder = getJarContainingFolder(mainClass);
		File file = new File(jarContainingFolder);
		// A location inside a jar yields the jar path itself, so its parent is taken.
		if (file.isDirectory()) {
			return file;
		} return file.getParentFile();
	}

	/**
	 * Get the folder containing the running jar (or the classes folder if 
	 * in development). For a location inside a jar the jar path itself is returned.
	 *
	 * @param clazz the calling class to get the CodeSource from
	 * @throws IllegalStateException if unable to find extract jar parent directory from the CodeSource
	 * @return path of the containing directory
	 */
	public static String getJarContainingFolder(Class<?> clazz) {
		final CodeSource codeSource = clazz.getProtectionDomain().getCodeSource();

		File jarFile;

		if (codeSource.getLocation() != null) {
			final String urlPath = codeSource.getLocation().toString();
			// ".jar!" marks a location inside a jar. Adding 4 keeps ".jar", and the 9-character
			// "jar:file:" prefix is cut and the rest decoded. "jar:file:/a%20b/c.jar!/" gives "/a b/c.jar".
			final int lastIndexOf = urlPath.lastIndexOf(".jar!");
			if (lastIndexOf != -1) {
				final String substring = urlPath.substring(0, lastIndexOf + 4);
				final String string = substring.startsWith("jar:file:") ? URI.create(substring.substring(9)).getPath() : substring;
				final File containerFile = new File(string);
				
				return containerFile.toString();
			}
			try {
				jarFile = new File(codeSource.getLocation().toURI());
			} catch (final URISyntaxException e) {
				throw new IllegalStateException("Unable to convert " + codeSource.getLocation() + " to URI", e);
			}
		} else {
			// Without a location, the class resource path is cut between its first ':' and '!'.
			// "file:/a/b.jar!/p/C.class" gives "/a/b.jar".
			final String path = clazz.getResource(clazz.getSimpleName() + ".class").getPath();
			String jarFilePath = path.substring(path.indexOf(":") + 1, path.indexOf("!"));
			try {
				jarFilePath = URLDecoder.decode(jarFilePath, "UTF-8");
			} catch (final UnsupportedEncodingException e) {
				throw new IllegalStateException("Unable to decode " + jarFilePath);
			}
			jarFile = new File(jarFilePath);
		}

		// Returns the parent of the code location, so a classes directory also yields its parent.
		return jarFile.getParentFile().getAbsolutePath();
	}

	/**
	 * protocol like http or file etc.
	 */
	public static final String getProtocol(String str) {
		Matcher matcher = PROTOCOL_PATTERN.matcher(str);
		if (matcher.find()) {
			return matcher.group(1);
		} return null;
	}
}
