/*
 * Fetches a URL with one GET and writes the whole body into the output folder, under the last part
 * of the URL's path.
 */
package org.fensaren.core.util;

import cz.cytefen.file.PathUtil;
import cz.cytefen.http.HttpClient;
import cz.cytefen.http.RequestData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Download {
    public static void download(String url, String outputDir, String proxyHost, Integer proxyPort) throws IOException {
        RequestData requestData = new RequestData();
        // The proxy is set only when both host and port are non-null.
        if (proxyHost != null && proxyPort != null) {
            requestData.setProxy(proxyHost, proxyPort);
        }
        String name = PathUtil.getLastPartFromPath(url);
        byte[] bytes = HttpClient.sendGetBytes(url, "GET", requestData);
        // An existing file of the same name is overwritten, since Files.write truncates by
        // default.
        Files.write(Paths.get(outputDir, name), bytes);
    }
    
    /**
     * Manual entry point that runs one download with fixed arguments through a local proxy.
     */
    public static void main(String[] args) throws IOException {
        download("https://repo.example/repository/library/1.10/library-1.10.jar", "C:\\Users\\someuser", "localhost", 3128);
    }
}
