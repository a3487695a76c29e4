/* Stand-in for the maker's HTTP library: hands on to the JDK's HTTP client, through the proxy when set. */
package cz.cytefen.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class HttpClient {
    public static byte[] sendGetBytes(String url, String method, RequestData requestData) throws IOException {
        java.net.http.HttpClient.Builder builder = java.net.http.HttpClient.newBuilder().followRedirects(java.net.http.HttpClient.Redirect.NORMAL);
        if (requestData.proxyHost != null) {
            builder.proxy(ProxySelector.of(new InetSocketAddress(requestData.proxyHost, requestData.proxyPort)));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).method(method, HttpRequest.BodyPublishers.noBody()).build();
        try {
            HttpResponse<byte[]> response = builder.build().send(request, HttpResponse.BodyHandlers.ofByteArray());
            if (response.statusCode() / 100 != 2) {
                throw new HttpIOException("HTTP status " + response.statusCode() + " for " + url);
            }
            return response.body();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new HttpIOException("Interrupted while downloading " + url);
        }
    }
}
