package j.drama.play.jowosdk.sdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import j.drama.play.jowosdk.entity.response.TagInfo;
import j.drama.play.jowosdk.entity.response.TagListResponse;
import okhttp3.MediaType;
import offense.ApiConfig;
import offense.ContextHolder;
import offense.JsonPostRequest;
import offense.RequestCall;
import offense.ResponseUtils;
import offense.ResultHandler;
import offense.VideoManager;

/**
 * The JOWO SDK's entry point. Every call answers its callback on the main thread with a
 * {@link Result}: code 0 and the data, or the server's code and message.
 */
public final class JOWOSdk {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static volatile boolean sInitSuccess;

    private JOWOSdk() {
    }

    /**
     * Registers the app with the JOWO server. baseUrl is the server's default address, used unless
     * the "api_base_url" setting in the SDK's prefs names another.
     */
    public static void init(Context context, String appId, String baseUrl, final Callback callback) {
        ContextHolder.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ApiConfig.getInstance().setDefaultBaseUrl(baseUrl);
        VideoManager.clearIfExpired();
        JSONObject params = new JSONObject();
        try {
            params.put("appId", appId);
        } catch (Exception ignored) {
        }
        post("SdkUser/init", params, body -> {
            Result<Object> result = toResult((String) body);
            // Once registered the SDK stays ready; a later refused init changes nothing.
            sInitSuccess = sInitSuccess || result.getCode() == 0;
            if (callback != null) callback.result(result);
        });
    }

    public static boolean isInitSuccess() {
        return sInitSuccess;
    }

    /** The dramas with these vids, in their order; data is a PageResult of DramaInfo. */
    public static void requestFeedListByVidList(List<Integer> vids, Callback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("vids", new JSONArray(vids));
        } catch (Exception ignored) {
        }
        int size = vids == null ? 0 : vids.size();
        post("SdkVideoCenter/getVideoListByVids", params,
                body -> parseList(1, size, (String) body, callback));
    }

    /** One page of a block (5: recommended, 6: new releases); data is a PageResult of DramaInfo. */
    public static void requestFeedListByBlockId(int page, int pageSize, int blockId, Callback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("pageSize", pageSize);
            params.put("blockId", blockId);
        } catch (Exception ignored) {
        }
        post("SdkVideoCenter/getBlockVideoList", params, body -> parseList(page, pageSize, (String) body, callback));
    }

    /** data is a TagListResponse. */
    public static void requestTagList(Callback callback) {
        post("SdkVideoCenter/getTagList", new JSONObject(), body -> {
            String data = (String) body;
            if (!ResponseUtils.isSuccessResponse(data)) {
                callback.result(toResult(data));
                return;
            }
            try {
                JSONArray list = new JSONObject(data).getJSONObject("data").getJSONArray("list");
                List<TagInfo> tags = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject tag = list.getJSONObject(i);
                    tags.add(new TagInfo(tag.optInt("tagId"), tag.optString("tagLanguage"), tag.optString("tagName"), tag.optInt("typeId")));
                }
                callback.result(new Result<>(0, "OK", new TagListResponse(tags)));
            } catch (Exception e) {
                callback.result(new Result<>(1002, "request fail " + data));
            }
        });
    }

    /** An episode to play, from the SDK's play cache or its server; data is a DramaPlay. */
    public static void requestDramaPlay(int vid, int dramaNum, Callback callback) {
        VideoManager.getInstance().fetchPlay(vid, dramaNum, callback);
    }

    private static void post(String path, JSONObject params, ResultHandler handler) {
        new RequestCall(new JsonPostRequest(ApiConfig.getInstance().getBaseUrl() + path, params.toString(), JSON))
                .enqueue(handler);
    }

    private static void parseList(int page, int pageSize, String body, Callback callback) {
        if (body == null) {
            callback.result(new Result<>(1002, "request fail, network"));
        } else {
            VideoManager.parseDramaList((VideoManager) VideoManager.getInstance(), page, pageSize, body, callback);
        }
    }

    /** Code 0 for a success answer; else the server's code and message, or 1002 with no answer. */
    private static Result<Object> toResult(String body) {
        if (ResponseUtils.isSuccessResponse(body)) {
            return new Result<>(0, "OK");
        }
        try {
            JSONObject json = new JSONObject(body);
            return new Result<>(json.optInt("code", 1002), json.optString("message"));
        } catch (Exception e) {
            return new Result<>(1002, "request fail, network");
        }
    }
}
