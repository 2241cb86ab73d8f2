/*
 * Caches each episode in the drama list the server returns, using the same field mapping as
 * DramaInfoCallback. No caller is told the outcome: a non-success body is dropped, and any
 * exception is only printed.
 */
package offense;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes the server's list of a drama's episodes and caches each one.
 */
public final class DramaListCallback implements ResultHandler {
    private final VideoManager manager;

    public DramaListCallback(VideoManager manager) {
        this.manager = manager;
    }

    @Override
    public void handle(Object result) {
        String data = (String) result;
        if (!ResponseUtils.isSuccessResponse(data)) {
            return;
        }
        try {
            JSONArray list = new JSONObject(data).getJSONObject("data").getJSONArray("list");
            VideoDatabaseHelper helper = VideoDatabaseHelper.getInstance(ContextHolder.context);
            // Entries are saved one at a time, so an exception partway through keeps the entries
            // already saved.
            for (int i = 0; i < list.length(); i++) {
                helper.savePlay(DramaInfoCallback.parsePlay(list.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
