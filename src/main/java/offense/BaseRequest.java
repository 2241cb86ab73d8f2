/*
 * Base for HTTP requests. The constructor sets type to 0 and puts the URL on a shared OkHttp
 * Request.Builder, and it rejects a null URL.
 */
package offense;

import okhttp3.Request;

public abstract class BaseRequest {
    public final Request.Builder builder = new Request.Builder();
    public final int type;

    public BaseRequest(String url) {
        this.type = 0;
        if (url != null) {
            this.builder.url(url).tag(null);
            new okhttp3.Headers.Builder();
            return;
        }
        throw new IllegalArgumentException("url can not be null.");
    }
}
