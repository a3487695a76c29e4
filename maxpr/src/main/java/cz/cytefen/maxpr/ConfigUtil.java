/*
 * Finds the directory that holds the running class's code and tests once whether it can be
 * written, caching the answer. It also resolves paths under a per-user config folder in the home
 * directory, creating that folder when absent.
 */
package cz.cytefen.maxpr;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

public class ConfigUtil {
	private static final String CONFIG_DIR = ".fensaren";
	
	/**
	 * Null until the first jarDirWrittable call; later calls reuse the cached answer.
	 */
	private static Boolean jarDirWrittable = null;
	
	public static boolean jarDirWrittable() {
		if (jarDirWrittable != null) {
			return jarDirWrittable;
		}
		File jarDir = getJarDir();
		if (jarDir == null) {
			jarDirWrittable = false;
			return false;
		}
		File file = new File(jarDir, "testfile");
		try {
			// A probe file is created and then removed; any exception marks the directory
			// unwritable.
			file.createNewFile();
			file.delete();
		} catch (Exception e) {
			jarDirWrittable = false;
			return false;
		}
		jarDirWrittable = true;
		return true;
	}

	public static File getJarDir() {
		CodeSource codeSource = ConfigUtil.class.getProtectionDomain().getCodeSource();
		try {
			// For a jar this is the folder containing it; for a classes directory it is that
			// directory's parent.
			File jarFile = new File(codeSource.getLocation().toURI().getPath());
			return jarFile.getParentFile();
		} catch (URISyntaxException e) {
			return null;
		}
	}
	public static File getHomeDir() {
		String homeDir = System.getProperty("user.home");
		File file = new File(homeDir, CONFIG_DIR);
		if (!file.isDirectory()) {
			// mkdir creates only this last level, not missing parents.
			file.mkdir();
		}
		return file;
	}

	/**
	 * Each part gets a trailing separator, e.g. ("a", "b") gives ~/.fensaren/a/b/.
	 */
	public static File getInHomeDir(String... subDirs) {
		File homeDir = ConfigUtil.getHomeDir();
		StringBuilder sb = new StringBuilder();
		for (String string : subDirs) {
			sb.append(string).append(File.separator);
		}
		return new File(homeDir, sb.toString());
	}
}
