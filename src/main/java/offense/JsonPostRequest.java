package offense;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A POST of a JSON body.
 */
public final class JsonPostRequest extends BaseRequest {
    public JsonPostRequest(String url, String json, MediaType mediaType) {
        super(url);
        builder.post(RequestBody.create(json, mediaType));
    }
}
