/*
 * Serves and stores disk-cached responses for OkHttp requests that carry a RequestCacheTag,
 * following a cloud-delivered strategy per request type. Each strategy sets an expiry time and a
 * maximum entry count. intercept looks up the strategy for the tag's request type, then either
 * answers with a synthetic 200 built from a fresh cache file or deletes a stale one and proceeds
 * down the chain. save is called separately with the response body string; it evicts the oldest
 * files of that type and writes the body under the tag's cache key. Both paths reparse the
 * strategy only when its raw string changes, and they share a lazily created cache directory.
 */
package com.bytedance.sdk.shortplay.internal.net;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.shortplay.internal.DeviceUtils;
import com.bytedance.sdk.shortplay.internal.NetClient;
import com.bytedance.sdk.shortplay.internal.PSSDKInternal;
import com.bytedance.sdk.shortplay.internal.stragegy.StrategyCenterUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import okio.Okio;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 根据云控下发的策略，对部分请求的结果在本地保存一段时间的缓存
 */
public class DiskCacheInterceptor implements Interceptor {
    public static final String HEADER_CACHE_KEY = "X-From-Cache";
    private static final String TAG = "DiskCacheInterceptor";
    /**
     * The holder class defers creating the singleton until instance() is first called, and class
     * initialization makes that creation happen once.
     */
    static class InstanceHolder {
        public static DiskCacheInterceptor instance = new DiskCacheInterceptor();
    }
    public static DiskCacheInterceptor instance() {
        return InstanceHolder.instance;
    }
    static class CloudRequestCacheStrategy {
        public final long expireTime;
        public final int maxCount;
        public CloudRequestCacheStrategy(JSONObject jsonObject) {
            // The cloud value is in seconds and is scaled to milliseconds, so "expire_time": 60
            // becomes 60000. A missing field gives 0, which disables caching for that type.
            this.expireTime = jsonObject.optLong("expire_time", 0) * 1000;
            this.maxCount = jsonObject.optInt("count", 0);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    private final ConcurrentHashMap<String, CloudRequestCacheStrategy> requestCacheStrategies = new ConcurrentHashMap<>();
    private String strategyRawStr; // 上一次的策略
    private File cacheDir;

    private void checkIfCloudStrategyChanged() {
        String rawStrategy = StrategyCenterUtils.getString("req_cache_strategy", ""); // 云控下发的策略
        // strategyRawStr starts as null, so the first call always parses. Later calls rebuild the
        // map only when the raw string differs from the one seen last time.
        if (strategyRawStr == null || !strategyRawStr.equals(rawStrategy)) {
            // 云控策略发生了变化，重新更新策略
            strategyRawStr = rawStrategy;
            requestCacheStrategies.clear();
            if (!TextUtils.isEmpty(rawStrategy)) {
                // If parsing fails partway, the entries put before the failure stay in the map,
                // and the same raw string is not parsed again.
                try {
                    JSONObject jsonObject = new JSONObject(rawStrategy);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        CloudRequestCacheStrategy strategy = new CloudRequestCacheStrategy(jsonObject.getJSONObject(key));
                        requestCacheStrategies.put(key, strategy);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        originRequest.url();
        RequestCacheTag requestCacheTag = originRequest.tag(RequestCacheTag.class);

        if (requestCacheTag != null) {
            checkIfCloudStrategyChanged();
            CloudRequestCacheStrategy strategy = requestCacheStrategies.get(requestCacheTag.requestType);
            // Caching applies only when both count and expiry are positive. A missing or zero
            // field in the strategy turns it off for that request type.
            if (strategy != null && strategy.maxCount > 0 && strategy.expireTime > 0) {
                // 上游请求配置了本地缓存的策略，先尝试获取缓存
                File cacheFile = getCacheFile(requestCacheTag.getCacheKey());
                if (cacheFile != null && cacheFile.exists()) {
                    // An entry counts as fresh while its file's modification time plus the expiry
                    // is still in the future. For example, a file written at t=1000 with a 60000
                    // ms expiry serves requests until t=61000.
                    if (cacheFile.lastModified() + strategy.expireTime > System.currentTimeMillis()) {
                        // The synthetic response is marked with the X-From-Cache header. It never
                        // sets receivedResponseAtMillis, so that value stays 0, and save skips it
                        // rather than writing a cache hit back to disk.
                        return new Response.Builder()
                                .code(200)
                                .request(originRequest)
                                .protocol(Protocol.HTTP_1_1)
                                .message("OK")
                                .addHeader(HEADER_CACHE_KEY, "1")
                                .body(ResponseBody.create(Okio.buffer(Okio.source(new FileInputStream(cacheFile))),
                                        NetClient.MEDIA_TYPE_JSON, cacheFile.length()))
                                .build();
                    } else {
                        cacheFile.delete();
                    }
                }
            }
        }

        // Errors other than IOException are wrapped so that callers only ever see the IOException
        // that the Interceptor signature declares.
        try {
            return chain.proceed(chain.request());
        } catch (Throwable throwable) {
            if (throwable instanceof IOException) {
                throw throwable;
            }
            throw new IOException(throwable);
        }
    }

    private File getCacheFile(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // The directory is resolved lazily. If no Context is available yet, it stays null, this
        // call returns null, and the next call tries again.
        if (this.cacheDir == null) {
            Context context = PSSDKInternal.getContext();
            if (context != null) {
                this.cacheDir = new File(context.getCacheDir(), "pssdk" + File.separator + "rq");
            }
        }

        if (this.cacheDir == null) {
            return null;
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new File(this.cacheDir, key);
    }

    /**
     * 保存结果到磁盘
     */
    public void save(Response response, String bodyString) {
        // Responses that never came from the network have receivedResponseAtMillis equal to 0 and
        // are skipped. So are responses while no user ID is present.
        if (response.receivedResponseAtMillis() == 0
                || TextUtils.isEmpty(DeviceUtils.getUserID())) { // 本地的response, 不保存 || 用户未登录，不缓存
            return;
        }
        RequestCacheTag requestCacheTag = response.request().tag(RequestCacheTag.class);
        if (requestCacheTag == null) {
            return;
        }
        checkIfCloudStrategyChanged();
        CloudRequestCacheStrategy strategy = requestCacheStrategies.get(requestCacheTag.requestType);
        if (strategy != null && strategy.maxCount > 0 && strategy.expireTime > 0) {
            File cacheFile = getCacheFile(requestCacheTag.getCacheKey());
            if (cacheFile != null) {
                // 清除多余的cache
                File parentFile = cacheFile.getParentFile();
                if (parentFile != null && parentFile.exists() && parentFile.isDirectory()) {
                    // Only files whose names start with the request type count toward that type's
                    // limit.
                    File[] files = parentFile.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.startsWith(requestCacheTag.requestType);
                        }
                    });
                    if (files != null && files.length >= strategy.maxCount) {
                        // 按修改时间升序排序，修改时间越早的，排在前面
                        Arrays.sort(files, new Comparator<File>() {
                            @Override
                            public int compare(File file, File file2) {
                                return Long.compare(file.lastModified(), file2.lastModified());
                            }
                        });

                        // Eviction deletes the oldest files until maxCount minus one remain, which
                        // leaves room for the new entry. For example, with maxCount 3 and 5 files,
                        // indexes 0, 1 and 2 are deleted and the loop stops at i=3 because 5-3=2
                        // is less than 3.
                        for (int i = 0; i < files.length && files.length - i >= strategy.maxCount; i++) {
                            files[i].delete();
                        }
                    }
                }

                try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
                    // Overwrites any existing entry; the body is encoded with the platform default
                    // charset, and write errors are ignored (the stream is closed all the same).
                    fos.write(bodyString.getBytes());
                } catch (IOException e) {
                }
            }
        }
    }
}
