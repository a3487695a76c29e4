/* Stand-in for the maker's HTTP library: a request that failed or got no success status. */
package cz.cytefen.http;

public class HttpIOException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public HttpIOException(String message) {
        super(message);
    }
}
