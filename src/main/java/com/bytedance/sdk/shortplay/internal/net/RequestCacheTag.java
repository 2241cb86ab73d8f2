/*
 * Carries a request type and JSON body as an OkHttp request tag, and derives the cache file name
 * from them.
 */
package com.bytedance.sdk.shortplay.internal.net;

import android.text.TextUtils;

import com.bytedance.sdk.shortplay.internal.DeviceUtils;

import org.json.JSONObject;

/**
 * 为请求标记是否需要本地缓存
 * 需要被设置为请求的tag
 */
public class RequestCacheTag {
    public final String requestType; // 接口对应的类型 对应云控策略中的类型
    private final JSONObject requestBody;
    private String cacheKey;

    /**
     * 添加本地缓存标记
     */
    public RequestCacheTag(final String requestType, JSONObject requestBody) {
        this.requestType = requestType;
        this.requestBody = requestBody;
    }

    /**
     * 缓存的key，以此来判断是否是相同请求
     */
    public String getCacheKey() {
        // The key is memoized once built. A null body, empty JSON text or empty hash returns null,
        // which getCacheFile treats as not cacheable, and the key is tried again on the next call.
        if (cacheKey == null) {
            if (requestBody == null) {
                return null;
            }
            String requestBodyJsonString = requestBody.toString();
            if (requestBodyJsonString.isEmpty()) {
                return null;
            }
            String bodyMd5 = DeviceUtils.md5(requestBodyJsonString);
            if (TextUtils.isEmpty(bodyMd5)) {
                return null;
            }
            cacheKey = requestType + bodyMd5;
        }
        return cacheKey;
    }

}
