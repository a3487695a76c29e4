/* Stand-in for the maker's HTTP library: options of a request. */
package cz.cytefen.http;

public class RequestData {
    String proxyHost;
    int proxyPort;

    public void setProxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }
}
