/*
 * Posts JSON requests through NetClient's singleton and turns the replies into SDK objects or
 * ErrorInfo values for the caller's listener. Each public request builds a params object, picks a
 * path and a NetClient.RequestType, and passes an ApiListener. That listener's onSuccess checks
 * the reply code before the request-specific onData parses data. A network failure becomes code
 * -2, a nonzero reply code is passed on with the server's message, and a parse failure becomes
 * code -1. Content languages are read from PSSDKInternal on each request that sends them.
 */
package com.bytedance.sdk.shortplay.internal;

import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The SDK's server calls over {@link NetClient}. Every answer is {"code", "message", "data"};
 * code 0 is success. Listeners are called on OkHttp's threads.
 */
public class DataApi {

    /**
     * checkRegionValid compares against this value to report NETWORK_ERROR rather than
     * NOT_SUPPORT.
     */
    private static final int ERROR_NETWORK = -2;
    private static final Gson GSON = new Gson();
    /**
     * The TypeToken keeps the generic element type, which Gson needs to build ShortPlay objects
     * rather than plain maps.
     */
    private static final Type SHORT_PLAY_LIST = new TypeToken<List<ShortPlay>>() { }.getType();
    private static final Type CATEGORY_LIST = new TypeToken<List<ShortPlay.ShortPlayCategory>>() { }.getType();

    /** What the user did on an episode, keyed by vid + episode id on the player page. */
    public static class BehaviorData {
    }

    public interface VideoPlayInfoListener {
        /** Each episode's play info list, by vid. */
        void onSuccess(Map<String, JSONArray> playInfoByVid);

        void onFail(PSSDK.ErrorInfo errorInfo);
    }

    public interface DataListRequestListener<T> {
        void onSuccess(List<T> result);

        void onFail(PSSDK.ErrorInfo errorInfo);
    }

    /** Answers with the data of a code-0 reply, or an error. */
    private abstract static class ApiListener implements NetClient.RequestJSONResultListener {
        abstract void onData(JSONObject response) throws Exception;

        abstract void onError(PSSDK.ErrorInfo errorInfo);

        /**
         * An IOException from the call, such as a lost connection or a timeout, is reported as
         * ERROR_NETWORK with the exception's message.
         */
        @Override
        public void onFailure(Call call, IOException exception) {
            onError(new PSSDK.ErrorInfo(ERROR_NETWORK, "network error: " + exception.getMessage()));
        }

        @Override
        public boolean onSuccess(Response response, JSONObject data) {
            // A reply without a code reads as -1 and fails like any nonzero code. For example,
            // {"code":4001,"message":"x"} gives ErrorInfo(4001, "x").
            int code = data.optInt("code", -1);
            if (code != 0) {
                onError(new PSSDK.ErrorInfo(code, data.optString("message")));
                return false;
            }
            try {
                onData(data);
                return true;
            } catch (Exception e) {
                // Any Exception thrown inside onData becomes code -1, including one thrown by a
                // listener's own onSuccess called from there. In that case the same listener then
                // also gets onFail.
                onError(new PSSDK.ErrorInfo(-1, "bad response: " + e.getMessage()));
                return false;
            }
        }
    }

    /**
     * A null list gives an empty array, so the request still carries the key.
     */
    private static JSONArray toJson(List<Long> ids) {
        JSONArray array = new JSONArray();
        if (ids != null) {
            for (Long id : ids) {
                array.put(id);
            }
        }
        return array;
    }

    private static JSONArray contentLanguages() {
        return new JSONArray(PSSDKInternal.getContentLanguages());
    }

    private static List<ShortPlay> parsePlays(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("list");
        // A missing data object or list gives an empty immutable list, so a successful call hands
        // listeners an empty list, not null.
        if (list == null) {
            return Collections.emptyList();
        }
        // Gson fills ShortPlay fields by matching JSON key names. Keys with no matching field are
        // ignored.
        return GSON.fromJson(list.toString(), SHORT_PLAY_LIST);
    }

    /**
     * Shared by the feed, latest and search requests. Success hands the parsed list to the
     * listener and any error goes to onFail. A null listener drops the result.
     */
    private static void requestPlays(String path, JSONObject params, NetClient.RequestType type,
                                     final DataListRequestListener<ShortPlay> listener) {
        NetClient.getInstance().post(path, params, new ApiListener() {
            @Override
            void onData(JSONObject response) {
                List<ShortPlay> plays = parsePlays(response);
                if (listener != null) listener.onSuccess(plays);
            }

            @Override
            void onError(PSSDK.ErrorInfo errorInfo) {
                if (listener != null) listener.onFail(errorInfo);
            }
        }, type);
    }

    /**
     * Used for collect and like. Any code-0 reply counts as success without reading data, and no
     * RequestType is given.
     */
    private static void requestAction(String path, JSONObject params, final PSSDK.ActionResultListener listener) {
        NetClient.getInstance().post(path, params, new ApiListener() {
            @Override
            void onData(JSONObject response) {
                if (listener != null) listener.onSuccess();
            }

            @Override
            void onError(PSSDK.ErrorInfo errorInfo) {
                if (listener != null) listener.onFail(errorInfo);
            }
        }, null);
    }

    public static void checkRegionValid(final PSSDK.ServiceCheckResultListener listener) {
        JSONObject params = new JSONObject();
        try {
            // This is the default locale's country code, such as "US", and not the device's
            // location. It is empty for a locale with no country.
            params.put("region", Locale.getDefault().getCountry());
        } catch (Exception ignored) {
        }
        // The listener must be non-null here, because both branches call it without a check.
        NetClient.getInstance().post("/sdk/region/check", params, new ApiListener() {
            @Override
            void onData(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // A missing data object or a missing is_support key counts as not supported.
                boolean support = data != null && data.optBoolean("is_support");
                listener.onCheckResult(support ? PSSDK.ServiceAvailableResult.SUPPORT
                        : PSSDK.ServiceAvailableResult.NOT_SUPPORT);
            }

            @Override
            void onError(PSSDK.ErrorInfo errorInfo) {
                // Only ERROR_NETWORK maps to NETWORK_ERROR. A server error code or an unparseable
                // reply reads as NOT_SUPPORT.
                listener.onCheckResult(errorInfo.code == ERROR_NETWORK ? PSSDK.ServiceAvailableResult.NETWORK_ERROR
                        : PSSDK.ServiceAvailableResult.NOT_SUPPORT);
            }
        }, null);
    }

    public static void requestCategoryList(String language, final PSSDK.CategoryListResultListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("language", language);
        } catch (Exception ignored) {
        }
        NetClient.getInstance().post("/sdk/category/list", params, new ApiListener() {
            @Override
            void onData(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                JSONArray list = data == null ? null : data.optJSONArray("list");
                // A missing list gives a new, mutable ArrayList here, unlike the immutable empty
                // list that parsePlays returns.
                List<ShortPlay.ShortPlayCategory> categories = list == null ? new ArrayList<>()
                        : GSON.fromJson(list.toString(), CATEGORY_LIST);
                if (listener != null) listener.onSuccess(categories);
            }

            @Override
            void onError(PSSDK.ErrorInfo errorInfo) {
                if (listener != null) listener.onFail(errorInfo);
            }
        }, NetClient.RequestType.CATEGORY);
    }

    /**
     * All three id lists are sent on every call, as empty arrays when null, together with paging,
     * sort type and content languages.
     */
    public static void requestFeedList(List<Long> categoryIds, List<Long> itemIds, List<Long> tagIds,
                                       int page, int limit, int sortType, PSSDK.FeedListResultListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("category_ids", toJson(categoryIds));
            params.put("item_ids", toJson(itemIds));
            params.put("tag_ids", toJson(tagIds));
            params.put("page", page);
            params.put("limit", limit);
            params.put("sort_type", sortType);
            params.put("content_languages", contentLanguages());
        } catch (Exception ignored) {
        }
        // Naming item ids marks the call as DETAIL. Otherwise it is LIST, even when categories or
        // tags are given. For example, itemIds [42] gives DETAIL and an empty itemIds gives LIST.
        boolean byIds = itemIds != null && !itemIds.isEmpty();
        requestPlays("/sdk/feed/list", params, byIds ? NetClient.RequestType.DETAIL : NetClient.RequestType.LIST, listener);
    }

    public static void requestLatestFeedList(int page, int limit, PSSDK.FeedListResultListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("limit", limit);
            params.put("content_languages", contentLanguages());
        } catch (Exception ignored) {
        }
        requestPlays("/sdk/feed/latest", params, NetClient.RequestType.LIST, listener);
    }

    public static void search(String keyword, boolean hasFuzzy, int page, int limit,
                              final DataListRequestListener<ShortPlay> listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("keyword", keyword);
            params.put("fuzzy", hasFuzzy);
            params.put("page", page);
            params.put("limit", limit);
            params.put("content_languages", contentLanguages());
        } catch (Exception ignored) {
        }
        requestPlays("/sdk/search", params, NetClient.RequestType.SEARCH, listener);
    }

    public static void collect(long dramaId, boolean collect, PSSDK.ActionResultListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("drama_id", dramaId);
            params.put("collect", collect);
        } catch (Exception ignored) {
        }
        requestAction("/sdk/collect", params, listener);
    }

    public static void reportLikeAction(long dramaId, long episodeId, boolean like, int playProgressSeconds,
                                        PSSDK.ActionResultListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("drama_id", dramaId);
            params.put("episode_id", episodeId);
            params.put("like", like);
            // The play position in seconds at the moment of the like is sent with it.
            params.put("play_progress", playProgressSeconds);
        } catch (Exception ignored) {
        }
        requestAction("/sdk/like", params, listener);
    }

    /**
     * The listener must be non-null, because both onSuccess and onFail are called without a check.
     */
    public static void requestVideoPlayInfo(long shortPlayId, List<Long> episodeIds, final VideoPlayInfoListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("drama_id", shortPlayId);
            params.put("episode_ids", toJson(episodeIds));
        } catch (Exception ignored) {
        }
        NetClient.getInstance().post("/sdk/video/play_info", params, new ApiListener() {
            @Override
            void onData(JSONObject response) throws Exception {
                Map<String, JSONArray> result = new HashMap<>();
                // The get methods throw on a missing key, so a reply without data.list goes to
                // onFail with code -1 rather than producing an empty map.
                JSONArray list = response.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    // If two items share a vid, only the last video_list is kept. Episodes absent
                    // from the reply have no entry in the map.
                    result.put(item.getString("vid"), item.getJSONArray("video_list"));
                }
                listener.onSuccess(result);
            }

            @Override
            void onError(PSSDK.ErrorInfo errorInfo) {
                listener.onFail(errorInfo);
            }
        }, null);
    }

    /**
     * Posts a prebuilt body as a string to a full URL, outside the code, message and data
     * handling. A failure only logs a warning.
     */
    public static void reportPVToApm(JSONObject body, String url) {
        NetClient.getInstance().simplePost(url, body.toString(), new NetClient.RequestStringResultListener() {
            @Override
            public void onFailure(Call call, IOException exception) {
                ConsoleLogger.w("apm pv fail, " + exception.getMessage());
            }

            @Override
            public boolean onSuccess(Response response, String data) {
                // The reply is ignored, and false is returned whatever it contains.
                return false;
            }
        });
    }
}
