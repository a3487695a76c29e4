/* Stand-in for the maker's OS helpers: the kind of operating system. */
package cz.cytefen.os;

public enum PlatformType {
    LINUX, WINDOWS, MAC
}
