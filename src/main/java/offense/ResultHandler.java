package offense;

/**
 * Takes the outcome of a request: the response body, or null when the request failed.
 */
public interface ResultHandler {
    void handle(Object result);
}
