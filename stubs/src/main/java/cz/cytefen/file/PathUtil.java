/* Stand-in for the maker's file helpers: parts of a path or URL. */
package cz.cytefen.file;

public class PathUtil {
    public static String getLastPartFromPath(String path) {
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    /**
     * The last part's name and its suffix with the dot: "lib-1.0.jar" gives "lib-1.0" and ".jar".
     */
    public static String[] getNameAndSuffixOrEmpty(String path) {
        String last = getLastPartFromPath(path);
        int dot = last.lastIndexOf('.');
        return dot == -1 ? new String[] {last, ""} : new String[] {last.substring(0, dot), last.substring(dot)};
    }

    public static String getPathWithoutFilename(String path) {
        return path.substring(0, Math.max(0, Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'))));
    }
}
