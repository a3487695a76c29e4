/* Stand-in for the maker's OS helpers: tells the operating system the program runs on. */
package cz.cytefen.os;

public class AppHelper {
    public static PlatformType getPlatform() {
        String os = System.getProperty("os.name").toLowerCase();
        return os.startsWith("windows") ? PlatformType.WINDOWS : os.startsWith("mac") ? PlatformType.MAC : PlatformType.LINUX;
    }
}
