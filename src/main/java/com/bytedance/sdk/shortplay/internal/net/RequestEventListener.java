/*
 * Collects timing and size figures from OkHttp's event callbacks and sends them once as a
 * request_monitor event. callStart records the URL and start time only for requests with an
 * sdk-version header. The DNS, connect, body and header callbacks fill the fields in between.
 * callEnd or callFailed triggers report, which sends nothing when no URL was recorded. The fields
 * hold the state of a single call, so one instance serves one call.
 */
package com.bytedance.sdk.shortplay.internal.net;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.sdk.shortplay.internal.AppLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监控所有接口访问的耗时
 */
public class RequestEventListener extends EventListener {
    private static final String TAG = "RequestEventListener";
    public String url;
    private long startTime;
    private long dnsStartTime;
    private long dnsUsedTime;
    private long connectStartTime;

    // 避免多次上报结果
    private boolean hasReported;
    /**
     * Stays true unless response headers arrive from the network, so a call that ends without them
     * reports response_from 1.
     */
    private boolean fromCache = true;
    /**
     * 建立连接的耗时
     */
    private long connectUsedTime;
    private long requestBodySize;
    // 从请求发出去到拿到response headers的耗时
    private long waitResponseTime;
    // 服务器执行计算用的时间
    private long serverInnerTiming;
    private long responseBodySize;
    private long responseBodyStartTime;
    private long responseBodyReadTime;
    private int encryptType;

    private IOException ioe;
    
    // Server-Timing: inner; dur=100.99;
    private static final Pattern HEADER_SERVER_TIMING_PATTERN = Pattern.compile("inner; dur=(\\d+).*");

    private void report() {
        // Ensures a single event even if both end callbacks run.
        if (!hasReported) {
            hasReported = true;
            if (!TextUtils.isEmpty(url)) {
                // report
                JSONObject monitor = new JSONObject();
                try {
                    monitor.put("url", url);
                    // Total time since callStart, measured on the monotonic elapsedRealtime clock.
                    monitor.put("duration", SystemClock.elapsedRealtime() - startTime);
                    monitor.put("dns_used_time", dnsUsedTime);
                    monitor.put("connect_used_time", connectUsedTime);
                    monitor.put("request_body_size", requestBodySize);
                    monitor.put("response_body_size", responseBodySize);
                    monitor.put("wait_response_time", waitResponseTime);
                    monitor.put("server_inner_timing", serverInnerTiming);
                    monitor.put("response_body_read_used_time", responseBodyReadTime);
                    monitor.put("encrypt_type", encryptType);
                    // Failed calls report error_code -1 with the exception message and omit
                    // response_from.
                    if (ioe != null) {
                        monitor.put("error_msg", ioe.getMessage());
                        monitor.put("error_code", -1);
                    } else {
                        monitor.put("error_code", 0);
                        monitor.put("response_from", fromCache ? 1 : 0);
                    }
                } catch (JSONException jsonException) {
                }
                AppLogger.onEvent("request_monitor", monitor);
            }
        }
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        report();
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        this.ioe = ioe;
        report();
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        Request request = call.request();
        if (TextUtils.isEmpty(request.header("sdk-version"))) {
            // 非pssdk 请求
            return;
        }
        // pssdk 请求，收集耗时
        this.url = request.url().toString();
        this.startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        // If there are several connect attempts, only the latest start and end pair is kept.
        connectUsedTime = SystemClock.elapsedRealtime() - connectStartTime;
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        this.connectStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        dnsUsedTime = SystemClock.elapsedRealtime() - dnsStartTime;
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        this.dnsStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        requestBodySize = byteCount;
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        try {
            // A missing header makes parseInt throw NumberFormatException on null, as non-numeric
            // text does; both fall back to 1.
            encryptType = Integer.parseInt(request.header("x-pgli18n"));
        } catch (NumberFormatException ignore) {
            encryptType = 1;
        }

    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        responseBodySize = byteCount;
        responseBodyReadTime = SystemClock.elapsedRealtime() - responseBodyStartTime;
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        responseBodyStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        fromCache = false;
        // Both timestamps come from the response, giving the milliseconds from sending the request
        // to receiving the headers.
        waitResponseTime = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
        try {
            List<String> timingHeaders = response.headers("Server-Timing");
            for (String header : timingHeaders) {
                // Only the first header starting with "inner" is examined. The method returns
                // after it even when it does not match, leaving serverInnerTiming at its prior
                // value.
                if (header.startsWith("inner")) { // inner; dur=123.0
                    Matcher matcher = HEADER_SERVER_TIMING_PATTERN.matcher(header);
                    // matches() requires the whole header to fit the pattern, so "inner;dur=5"
                    // without the space is ignored.
                    if (matcher.matches() && matcher.groupCount() > 0) {
                        serverInnerTiming = Long.parseLong(matcher.group(1));
                    }
                    return;
                }
            }
        } catch (Exception ignore) {
        }
    }
}
