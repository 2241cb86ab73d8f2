/*
 * Serves drama episode play data from a local SQLite cache first and falls back to the server.
 * fetchPlay calls requestPlay, which fails at once when the stored "b" timestamp is more than a
 * day old. Otherwise it runs queryPlay on a new single-thread executor, and queryPlay reads the
 * joined videoplay and videoinfo rows while holding the database helper's lock. handlePlayResult
 * passes a cache hit to the main thread, or else posts a drama-info request to the server. The
 * static methods fetch and parse the drama list, log views, and wipe the cached video info at most
 * once a day.
 */
package offense;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.text.format.DateUtils;

import j.drama.play.jowosdk.entity.DramaPlay;
import j.drama.play.jowosdk.entity.PageResult;
import j.drama.play.jowosdk.entity.response.DramaInfo;
import j.drama.play.jowosdk.entity.response.TagInfo;
import j.drama.play.jowosdk.sdk.Callback;
import j.drama.play.jowosdk.sdk.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoManager implements VideoService {
    /**
     * Created on the first getInstance call.
     */
    public static VideoManager instance;

    public static VideoService getInstance() {
        if (instance == null) {
            synchronized (VideoManager.class) {
                if (instance == null) {
                    instance = new VideoManager();
                }
            }
        }
        return instance;
    }

    public final void queryPlay(final int vid, final int dramaNum, final Callback callback) {
        // Trims the cache before the read, outside the helper lock taken below.
        VideoDatabaseHelper.getInstance(ContextHolder.context).trimCache();

        VideoDatabaseHelper helper = VideoDatabaseHelper.getInstance(ContextHolder.context);
        DramaPlay dramaPlay;
        // Locking on the shared helper makes this read wait for clearVideoInfo, which holds the
        // same lock around its delete.
        synchronized (helper) {
            String sql;
            // Play rows are keyed "vid_dramaNum", so vid 42 episode 3 looks up "42_3".
            String playId = vid + "_" + dramaNum;
            // A positive dramaNum asks for that exact episode, and setLastPlay is called with 0
            // before the read and with 1 only after a hit.
            if (dramaNum > 0) {
                sql = "SELECT  *  from videoplay inner join   videoinfo   on videoplay.id = '" + playId
                        + "' and videoinfo.vid = '" + vid + "'";
                helper.setLastPlay(vid, 0, dramaNum);
            } else {
                // For a dramaNum of 0 or less the id is still built the same way, for example
                // "42_0", and only a row with lastplay '1' matches.
                sql = "SELECT  *  from videoplay inner join   videoinfo   on videoplay.id = '" + playId
                        + "' and videoinfo.vid = '" + vid + "' and lastplay= '1' ";
            }
            SQLiteDatabase db = helper.getReadableDatabase();
            dramaPlay = null;
            // With no database, dramaPlay stays null and the caller gets the failure result.
            if (db != null) {
                DramaPlay play = new DramaPlay();
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery(sql, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        // Every matching row overwrites the same object, so the last row read
                        // wins.
                        while (cursor.moveToNext()) {
                            play.setVid(cursor.getInt(cursor.getColumnIndex("vid")));
                            play.setDramaNum(cursor.getInt(cursor.getColumnIndex("dramanum")));
                            play.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
                            play.setFileId(cursor.getString(cursor.getColumnIndex("fileid")));
                            play.setExpireTime(cursor.getLong(cursor.getColumnIndex("expiretime")));
                            play.setSaveTime(cursor.getLong(cursor.getColumnIndex("savetime")));
                            play.setPlayerSign(cursor.getString(cursor.getColumnIndex("playersign")));
                            play.setVid(play.getVid());
                            play.setDramaCount(cursor.getInt(cursor.getColumnIndex("dramaCount")));
                            play.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                            play.setName(cursor.getString(cursor.getColumnIndex("name")));
                            play.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                            // The horizontal cover is read from column extra1.
                            play.setCoverHor(cursor.getString(cursor.getColumnIndex("extra1")));
                            play.setIsDubbing(cursor.getInt(cursor.getColumnIndex("isDubbing")));
                        }
                        // When no row matches, dramaPlay stays null and the lastplay marker is
                        // left untouched.
                        if (dramaNum > 0) {
                            helper.setLastPlay(vid, 1, dramaNum);
                        }
                        dramaPlay = play;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 查询出错时仍返回已读取的部分数据
                    dramaPlay = play;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The database is closed after each query; the next call opens it again
                    // through getReadableDatabase.
                    db.close();
                }
            }
        }
        Result<DramaPlay> result;

        long age = 0;
        if (dramaPlay != null) {
            // abs makes a save time in the future count as age too.
            age = Math.abs(dramaPlay.getSaveTime() - System.currentTimeMillis());
        }

        // DAY_IN_MILLIS is 86,400,000, so a row saved 25 hours ago has an age of 90,000,000 and
        // fails. A missing row and a stale row give the same error, but only a stale row also
        // notifies CacheExpiry.
        if (dramaPlay == null || age > DateUtils.DAY_IN_MILLIS) {
            if (dramaPlay == null) {
                result = new Result<>(1002, "request fail, network code:  -20001");
            } else {
                CacheExpiry.getInstance()
                        .notifyExpired();
                result = new Result<>(1002, "request fail, network code:  -20001");
            }
        } else {
            // A fresh row still fails if the player sign or file id is empty, or if there is no
            // context.
            if (ResponseUtils.isEmpty(dramaPlay.getPlayerSign()) || ResponseUtils.isEmpty(dramaPlay.getFileId()) || ContextHolder.context == null) {
                result = new Result<>(1002, "request fail, network code:  -20001");
            } else {
                // Each cache hit is reported to the server before the callback runs.
                saveUserVideoLog(vid, dramaNum);
                result = new Result<>(0, "OK", dramaPlay);
            }
        }

        // Runs on the executor thread that requestPlay started, or on the caller's thread when
        // this method is called directly.
        callback.result(result);
    }

    public final void requestPlay(final int vid, final int dramaNum, final Callback callback) {
        SharedPreferences preferences = PrefsUtils.getInstance().preferences;
        // Key "b" holds the time clearIfExpired last stamped; an absent key reads as -1, which is
        // always more than a day from now.
        long cachedTimestamp = preferences != null ? preferences.getLong("b", -1) : -1;
        long timeDiff = Math.abs(cachedTimestamp - System.currentTimeMillis());
        // With no context the age check is skipped and the cache read goes ahead.
        if (timeDiff > DateUtils.DAY_IN_MILLIS && ContextHolder.context != null) {
            CacheExpiry.getInstance()
                    .notifyExpired();
            callback.result(new Result<>(1002, "request fail, network code:  -20001"));
            return;
        }
        try {
            // A new executor is created for each call; shutdown after submission lets the queued
            // task finish and the thread end.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    queryPlay(vid, dramaNum, callback);
                }
            });
            executorService.shutdown();
        } catch (Exception e) {
            callback.result(new Result<>(1002, "request fail, network code:  -20001"));
        }
    }

    public final void fetchPlay(final int vid, final int dramaNum, final Callback callback) {
        // Wraps the caller's callback so every cache outcome passes through handlePlayResult.
        requestPlay(vid, dramaNum, new Callback() {
            @Override
            public void result(Result playResult) {
                handlePlayResult(callback, vid, dramaNum, playResult);
            }
        });
    }

    public final void handlePlayResult(Callback callback, int vid, int dramaNum, Result playResult) {
        // 如果缓存数据请求失败，重新请求服务器
        if (playResult != null && playResult.getCode() == 0) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    callback.result(playResult);
                }
            };
            // A cache hit is handed to the callback on the main thread, either run inline when
            // already there or posted through mainHandler.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                ThreadHelper.mainHandler.post(runnable);
            }

            return;
        }

        JSONObject postObj = new JSONObject();
        try {
            postObj.put("vid", vid);
            // A dramaNum of 0 or less asks the server for episode 1, but DramaInfoCallback still
            // receives the dramaNum as it was passed in.
            if (dramaNum > 0) {
                postObj.put("dramaNum", dramaNum);
            } else {
                postObj.put("dramaNum", 1);
            }
        } catch (JSONException e) {
        }
        String url = ApiConfig.getInstance().getBaseUrl() + "SdkVideoCenter/getVideoDramaInfo";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String json = postObj.toString();
        JsonPostRequest request = new JsonPostRequest(url, json, JSON);
        // The server reply goes to DramaInfoCallback along with the original callback, dramaNum
        // and vid.
        new RequestCall(request).enqueue(new DramaInfoCallback(this, callback, dramaNum, vid));
    }

    public static void fetchDramaList(final VideoManager manager, int vid) {
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("vid", vid);
        } catch (JSONException e) {
        }
        String url = ApiConfig.getInstance().getBaseUrl() + "SdkVideoCenter/getVideoDramaList";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String json = postObj.toString();
        JsonPostRequest request = new JsonPostRequest(url, json, JSON);
        // The reply is handed to DramaListCallback, which is bound to this manager.
        new RequestCall(request).enqueue(new DramaListCallback(manager));
    }

    public static void parseDramaList(final VideoManager manager, int page, int pageSize, String responseData, Callback callback) {
        if (ResponseUtils.isSuccessResponse(responseData)) {
            try {
                JSONObject dataJson = new JSONObject(responseData).getJSONObject("data");
                JSONArray dramaListJson = dataJson.getJSONArray("list");
                int count = dataJson.optInt("count", 0);
                List<DramaInfo> dramaList = new ArrayList();
                PageResult<DramaInfo> result = new PageResult();
                result.setTotalCount(count);
                result.setList(dramaList);
                // With count 45 and pageSize 20, page 2 gives 40 < 45 and so true, while page 3
                // gives 60 and so false; any zero or negative input gives false.
                result.setHasNext(count > 0 && page > 0 && pageSize > 0 && page * pageSize < count);
                for (int i = 0; i < dramaListJson.length(); i++) {
                    DramaInfo dramaInfo = new DramaInfo();
                    JSONObject dramaInfoJson = dramaListJson.getJSONObject(i);


                    dramaInfo.setVid(dramaInfoJson.optInt("vid"));
                    dramaInfo.setLanguage(dramaInfoJson.optString("language"));
                    dramaInfo.setName(dramaInfoJson.optString("name"));
                    dramaInfo.setDescription(dramaInfoJson.optString("description"));
                    dramaInfo.setCover(dramaInfoJson.optString("cover"));
                    dramaInfo.setCoverHor(dramaInfoJson.optString("coverHor"));
                    dramaInfo.setDramaCount(dramaInfoJson.optInt("dramaCount"));
                    dramaInfo.setIsDubbing(dramaInfoJson.optInt("isDubbing"));
                    // tagInfos is optional, and an absent array leaves the drama with an empty tag
                    // list.
                    JSONArray tagInfosJson = dramaInfoJson.optJSONArray("tagInfos");
                    List<TagInfo> tagInfos = new ArrayList();
                    if (tagInfosJson != null) {
                        for (int j = 0; j < tagInfosJson.length(); j++) {
                            JSONObject tagInfoJson = tagInfosJson.getJSONObject(j);
                            String tagLanguage = tagInfoJson.optString("tagLanguage");
                            String tagName = tagInfoJson.optString("tagName");
                            // Tag and type ids that are absent default to 0.
                            int tagId = tagInfoJson.optInt("tagId", 0);
                            int typeId = tagInfoJson.optInt("typeId", 0);
                            tagInfos.add(new TagInfo(tagId, tagLanguage, tagName, typeId));
                        }
                    }
                    dramaInfo.setTagInfos(tagInfos);
                    dramaList.add(dramaInfo);
                }
                callback.result(new Result<>(0, "OK", result));
            } catch (JSONException e) {
                Result<PageResult<DramaInfo>> result = new Result<>(1002, "request fail " + responseData);
                callback.result(result);
            }
        } else {
            // On failure the server's own code and message are passed through; absent fields give
            // code 0 and an empty message.
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                String msg = jsonObject.optString("message", "");
                int code = jsonObject.optInt("code", 0);
                Result<PageResult<DramaInfo>> result = new Result<>(code, msg);
                callback.result(result);
            } catch (JSONException e) {
                // A body that cannot be parsed as JSON is reported as 1002 with the parser's
                // message.
                Result<PageResult<DramaInfo>> result = new Result<>(1002, "request fail " + e.getMessage());
                callback.result(result);
            }
        }
    }

    public static void saveUserVideoLog(int vid, int dramaNum) {
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("vid", vid);
            // Episode numbers up to 1 are sent as the string "1" and larger ones as an int, so 0
            // sends "1" and 5 sends 5.
            if (dramaNum > 1) {
                postObj.put("dramaNum", dramaNum);
            } else {
                postObj.put("dramaNum", "1");
            }
        } catch (JSONException e) {
        }

        UserLogReporter.getInstance();
        String json = postObj.toString();
        UserLogReporter.post(json, "SdkUser/saveUserVideoLogs");
    }

    public static void clearVideoInfo() {
        SQLiteOpenHelper helper = VideoDatabaseHelper.getInstance(ContextHolder.context);

        // Takes the same lock as queryPlay, so the delete never overlaps a read.
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db != null) {
                try {
                    // Only videoinfo rows are deleted here; clearCache then runs on the helper
                    // after the lock is released.
                    db.execSQL("delete from  videoinfo");
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    db.close();
                }
            }
        }

        VideoDatabaseHelper.getInstance(ContextHolder.context).clearCache();
    }

    public static void clearIfExpired() {
        // 距上次清除超过24小时则清除视频数据
        SharedPreferences preferences = PrefsUtils.getInstance().preferences;
        long cachedTimestamp = preferences != null ? preferences.getLong("b", -1) : -1;
        long timeDiff = Math.abs(cachedTimestamp - System.currentTimeMillis());
        if (timeDiff > DateUtils.DAY_IN_MILLIS && ContextHolder.context != null) {
            // The new time is stored before the background delete starts, so calls in the next 24
            // hours skip this block and requestPlay's age check passes again.
            PrefsUtils.getInstance().setTimestamp(System.currentTimeMillis());

            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    clearVideoInfo();
                }
            });
            executorService.shutdown();
        }
    }
}
