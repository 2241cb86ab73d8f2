/*
 * Turns the JSON answer for a single episode into a DramaPlay, writes it to the play cache through
 * VideoDatabaseHelper, and hands it to the caller's Callback with code 0. Only after the caller
 * has been answered does it ask VideoManager to fetch the drama's episode list. A non-success body
 * becomes a Result carrying the server's own code and message. Anything that can't be parsed
 * becomes code 1002. ContextHolder.context must be set before the first answer arrives, because
 * the cache is opened with it.
 */
package offense;

import org.json.JSONException;
import org.json.JSONObject;

import j.drama.play.jowosdk.entity.DramaPlay;
import j.drama.play.jowosdk.sdk.Callback;
import j.drama.play.jowosdk.sdk.Result;

/**
 * Takes the server's answer for one episode: caches it, answers the caller, then fetches the rest
 * of the drama's episodes into the cache.
 */
public final class DramaInfoCallback implements ResultHandler {
    private final VideoManager manager;
    private final Callback callback;
    private final int dramaNum;
    private final int vid;

    public DramaInfoCallback(VideoManager manager, Callback callback, int dramaNum, int vid) {
        this.manager = manager;
        this.callback = callback;
        this.dramaNum = dramaNum;
        this.vid = vid;
    }

    /**
     * Each opt getter falls back to 0 or an empty string for a missing key, so an incomplete entry
     * still yields a DramaPlay instead of throwing. DramaListCallback reuses this mapping for its
     * list entries.
     */
    static DramaPlay parsePlay(JSONObject json) {
        DramaPlay play = new DramaPlay();
        play.setVid(json.optInt("vid"));
        play.setDramaNum(json.optInt("dramaNum"));
        play.setLanguage(json.optString("language"));
        play.setFileId(json.optString("fileId"));
        play.setExpireTime(json.optLong("expireTime"));
        play.setPlayerSign(json.optString("playerSign"));
        play.setDramaCount(json.optInt("dramaCount"));
        play.setDescription(json.optString("description"));
        play.setName(json.optString("name"));
        play.setCover(json.optString("cover"));
        play.setCoverHor(json.optString("coverHor"));
        play.setIsDubbing(json.optInt("isDubbing"));
        return play;
    }

    @Override
    public void handle(Object result) {
        String data = (String) result;
        if (ResponseUtils.isSuccessResponse(data)) {
            try {
                // A success body without a "data" object lands in the JSONException catch, which
                // reports 1002 with the raw body in the message.
                DramaPlay play = parsePlay(new JSONObject(data).getJSONObject("data"));
                VideoDatabaseHelper.getInstance(ContextHolder.context).savePlay(play);
                callback.result(new Result<>(0, "OK", play));
                // The list fetch starts after the callback, so the caller never waits for the
                // other episodes.
                VideoManager.fetchDramaList(manager, vid);
            } catch (JSONException e) {
                callback.result(new Result<>(1002, "request fail " + data));
            }
            return;
        }
        // This branch catches every Exception, not only JSONException, so any unparsable body gets
        // 1002 and the -20001 text.
        try {
            JSONObject json = new JSONObject(data);
            // The server's code and message are passed through, with 1002 and an empty message
            // when either key is absent.
            callback.result(new Result<>(json.optInt("code", 1002), json.optString("message", "")));
        } catch (Exception e) {
            callback.result(new Result<>(1002, "request fail, network code:  -20001"));
        }
    }
}
