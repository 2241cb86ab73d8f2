/*
 * Sends JSON POST requests through one shared OkHttp client and hands the results to listeners.
 * post tries to encrypt the body with the v4 cipher. If that fails it uses AES with a fresh salt,
 * and if that fails too it sends plain JSON. It then adds the app id, version, token and cache-tag
 * data and enqueues the call. Each reply is unwrapped by decryptResponseBody according to its
 * cypher field, and a v4 error code from the server makes doPost resend the request once without
 * v4. simplePost sends a caller-built body to an absolute URL with none of this handling.
 */
package com.bytedance.sdk.shortplay.internal;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.bytedance.sdk.component.pglcrypt.MVCryptUtils;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.internal.net.DiskCacheInterceptor;
import com.bytedance.sdk.shortplay.internal.net.RequestCacheTag;
import com.bytedance.sdk.shortplay.internal.net.RequestEventListener;
import com.bytedance.sdk.shortplay.internal.stragegy.StrategyCenterUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.EventListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NetClient {

    private static final String TAG = "PSSDK.NetClient";

    /**
     * Used by getFullUrl when the strategy center holds no app_request_host value.
     */
    public static final String DEFAULT_SERVER_HOST = "https://api.video-service.example";

    /**
     * Carries the random salt of an AES-encrypted request; the same salt is kept to decrypt that
     * request's reply.
     */
    public static final String HEADER_SALT = "Salt";

    /**
     * Sent with the value "4" only when the body was encrypted with the v4 cipher.
     */
    public static final String HEADER_CYPHER_VER_KEY = "x-pgli18n";
    public static final String HEADER_SDK_VERSION = "sdk-version";

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");

    /**
     * Callbacks for one request, run on the thread that delivers OkHttp's callback. In doPost,
     * onSuccess returning true stores the raw reply body in the disk cache; simplePost ignores the
     * returned value.
     */
    interface RequestResultListener<T> {

        void onFailure(Call call, IOException exception);

        boolean onSuccess(Response response, T data);

    }

    public interface RequestJSONResultListener extends RequestResultListener<JSONObject> {
    }

    public interface RequestStringResultListener extends RequestResultListener<String> {
    }

    /**
     * Server reply codes that make doPost resend a v4 attempt once, using AES or plain JSON
     * instead.
     */
    private static final int SERVER_ERROR_CODE_DECODE_4_FAIL = 10014;
    private static final int SERVER_ERROR_CODE_ENCODE_4_FAIL = 10015;

    /**
     * Each value marks a request whose params are attached as a RequestCacheTag for the disk cache
     * interceptor.
     */
    public enum RequestType {
        LIST("list"),
        SEARCH("search"),
        DETAIL("detail"),
        CATEGORY("category");
        public final String name;

        RequestType(String name) {
            this.name = name;
        }
    }

    /**
     * 通过 v4 的 API 根据密文获取明文
     */
    public static String decryptByV4(String encryptText) {
        // A null pair or null text yields an empty string, which then fails JSON parsing in doPost
        // and is reported as a failure.
        Pair<Integer, String> pair = MVCryptUtils.getInstance().cypher4Decrypt(encryptText);
        if (pair == null || pair.second == null) {
            return "";
        }
        return pair.second;
    }

    /**
     * 解密逻辑，兼容多种规则
     */
    public static String decryptResponseBody(String body, String salt, String appId) throws JSONException {

        JSONObject content = new JSONObject(body);
        // getString throws JSONException when the reply has no message field; doPost turns that
        // into onFailure.
        String message = content.getString("message");

        // The cypher field selects the decoding: 4 means v4, 0 means plain text in message, and
        // any other value or an absent field (-1) means AES with the request's salt. Example:
        // {"cypher":0,"message":"{\"code\":0}"} returns {"code":0}.
        int responseCypher = content.optInt("cypher", -1);

        if (responseCypher == 4) {
            return NetClient.decryptByV4(message);
        } else if (responseCypher == 0) {
            return message;
        } else {
            DeviceUtils.printLongLog(body + ", " + salt + "/" + appId);
            // With no salt, as for a v4 request, or when AES decryption returns null, the whole
            // body is returned unchanged.
            if (!TextUtils.isEmpty(salt)) {
                byte[] dec = AES.decrypt(Base64.decode(message, Base64.DEFAULT), Encrypt.buildAesKey(salt));
                if (dec != null) {
                    return new String(dec);
                }
            }
        }
        return body;
    }

    /**
     * Returns the v4 ciphertext only when the cipher reports status 0 with a result. Any other
     * status, a null pair or a thrown error gives null, so the caller can fall back to AES.
     */
    public static JSONObject encryptByV4(JSONObject originData) {

        try {
            Pair<Integer, JSONObject> encryptPair = MVCryptUtils.getInstance().cypher4Encrypt(originData);
            if (encryptPair != null && encryptPair.first == 0 && encryptPair.second != null) {
                return encryptPair.second;
            }
        } catch (Throwable e) {
            ConsoleLogger.e("", e);
        }

        return null;
    }

    /**
     * AES 加密，v4 加密不可用时使用
     *
     * @return encrypted JSON String
     */
    public static String encryptByAES(JSONObject srcObj, String salt) {
        // An empty salt means no AES key can be built; doPost then sends plain JSON.
        if (TextUtils.isEmpty(salt)) {
            return null;
        }
        String key = Encrypt.buildAesKey(salt);
        // The ciphertext is Base64 encoded and wrapped as {"message": ...}, the same field
        // decryptResponseBody reads from replies.
        String encoded = Base64.encodeToString(AES.encrypt(srcObj.toString().getBytes(), key), Base64.DEFAULT);
        try {
            JSONObject params = new JSONObject();
            params.put("message", encoded);
            return params.toString();
        } catch (JSONException e) {
            return null;
        }
    }


    /**
     * Built once in the constructor, so its timeouts, interceptor and event listener apply to
     * every request, simplePost included.
     */
    private final OkHttpClient okHttpClient;

    private static volatile NetClient instance;

    /**
     * Double-checked locking on the volatile field creates a single instance. The timeout is
     * therefore read only on first use, and a first call made while the config is still null takes
     * the strategy value.
     */
    public static NetClient getInstance() {
        if (instance == null) {
            synchronized (NetClient.class) {
                if (instance == null) {
                    instance = new NetClient();
                }
            }
        }
        return instance;
    }

    /**
     * The path is appended with no separator, so it must supply its own leading slash; host "H"
     * and path "/list" give "H/list".
     */
    public String getFullUrl(String path) {
        String host = StrategyCenterUtils.getString("app_request_host", DEFAULT_SERVER_HOST);
        return host + path;
    }

    /**
     * firstV4Encrypt is true only on the first attempt; the resend passes false, so a request is
     * retried at most once.
     */
    private void doPost(String path, JSONObject params, final RequestJSONResultListener listener, boolean firstV4Encrypt,
                        RequestType requestType) {
        final String appId = PSSDKInternal.getConfig().appId;
        // app_id goes in the query string whichever body encryption is used.
        Uri uri = Uri.parse(getFullUrl(path))
                .buildUpon().appendQueryParameter("app_id", appId).build();
        Request.Builder okRequestBuilder = new Request.Builder().url(uri.toString());
        // Stays empty unless AES is used; its final value is captured for decrypting the reply.
        String salt = "";

        String encryptJsonBody = null;
        if (firstV4Encrypt) {
            JSONObject encryptWithV4 = encryptByV4(params);
            if (encryptWithV4 != null) {
                encryptJsonBody = encryptWithV4.toString();
                okRequestBuilder.header(HEADER_CYPHER_VER_KEY, "4");
            }
        }

        // Reached when v4 was not requested or failed; a fresh salt is generated for each AES
        // attempt.
        if (encryptJsonBody == null) {
            salt = Encrypt.salt();
            encryptJsonBody = encryptByAES(params, salt);
            okRequestBuilder.header(HEADER_SALT, salt);
            DeviceUtils.printLongLog(encryptJsonBody + ", " + salt + "/" + appId);
        }

        if (encryptJsonBody == null) {
            // AES 加密失败，发送明文
            encryptJsonBody = params.toString();
        }
        okRequestBuilder.header(HEADER_SDK_VERSION, PSSDK.getVersion())
                .header("os", "android")
                .post(RequestBody.create(encryptJsonBody, NetClient.MEDIA_TYPE_JSON));

        // All four RequestType values are listed, so only a null requestType leaves the request
        // without a cache tag.
        if (requestType == NetClient.RequestType.LIST || requestType == NetClient.RequestType.DETAIL ||
                requestType == NetClient.RequestType.SEARCH || requestType == NetClient.RequestType.CATEGORY) {
            okRequestBuilder.tag(RequestCacheTag.class, new RequestCacheTag(requestType.name, params));
        }

        // The token header is left out when no token is held, rather than sent empty.
        String accessToken = TokenHelper.getToken();
        if (!TextUtils.isEmpty(accessToken)) {
            okRequestBuilder.header("accesstoken", accessToken);
        }

        Request okRequest = okRequestBuilder.build();
        final String finalSalt = salt;
        okHttpClient.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (listener != null) {
                    int httpCode = response.code();
                    // A non-200 response is reported as a failure without reading the body, which
                    // is closed so its connection goes back to the pool.
                    if (httpCode != 200) {
                        response.close();
                        listener.onFailure(call, new IOException("response httpCode is " + httpCode));
                        return;
                    }
                    try {
                        // string() reads the whole body and closes it.
                        String originBody = response.body().string();
                        // Decrypted with this attempt's salt; originBody, not the decrypted text,
                        // is what goes to the disk cache.
                        String body = NetClient.decryptResponseBody(originBody, finalSalt, appId);


                        if (body != null) {
                            JSONObject responseObj = new JSONObject(body);
                            boolean requestOver = true;
                            if (firstV4Encrypt) {
                                int serverErrorCode = responseObj.optInt("code");
                                String serverMessage = responseObj.optString("message");
                                // Checked whenever this attempt began with firstV4Encrypt, even if
                                // v4 encryption failed locally and AES was sent instead.
                                if (serverErrorCode == SERVER_ERROR_CODE_DECODE_4_FAIL ||
                                        serverErrorCode == SERVER_ERROR_CODE_ENCODE_4_FAIL) {
                                    //服务端v4版本解析失败，不使用 v4 加密重新请求一次
                                    AppLogger.reportRequestServerError(response, serverErrorCode, serverMessage);
                                    // The resend reuses the same listener, so this attempt reports
                                    // nothing and the listener hears only the second attempt's
                                    // outcome.
                                    NetClient.this.doPost(path, params, listener, false, requestType);
                                    requestOver = false;
                                }
                            }
                            if (requestOver) {
                                if (listener.onSuccess(response, responseObj)) {
                                    DiskCacheInterceptor.instance().save(response, originBody);
                                }
                            }
                        } else {
                            listener.onFailure(call, new IOException("response body is null"));
                        }
                    } catch (Throwable e) {
                        APMHelper.reportCustomError("response parse fail", "NetClient", e);
                        listener.onFailure(call, new IOException(e));
                    }

                }
            }

        });
    }

    public void post(String path, JSONObject params, final RequestJSONResultListener listener, RequestType requestType) {
        doPost(path, params, listener, true, requestType);
    }

    /**
     * Posts the given JSON text as is to an absolute URL: no encryption, headers, cache tag or
     * retry, and the reply text is passed on undecoded.
     */
    public void simplePost(String url, String json, final RequestStringResultListener listener) {
        Request.Builder okRequestBuilder = new Request.Builder().url(url)
                .post(RequestBody.create(json, NetClient.MEDIA_TYPE_JSON));

        Request okRequest = okRequestBuilder.build();
        okHttpClient.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (listener != null) {
                    int httpCode = response.code();
                    // A 200 reply with a body goes to onSuccess; a 200 with no body falls through
                    // to the null-body failure below.
                    if (httpCode == 200) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            String text = body.string();
                            listener.onSuccess(response, text);
                            return;
                        }
                    } else {
                        response.close();
                        listener.onFailure(call, new IOException("response code is " + httpCode));
                        return;
                    }
                    listener.onFailure(call, new IOException("response body is null"));
                }
            }
        });
    }

    private NetClient() {
        PSSDK.Config config = PSSDKInternal.getConfig();
        // A positive requestTimeoutMs from config wins. Zero, a negative value or a missing config
        // uses the strategy value request_timeout, or 15000 ms if that is unset. The one value
        // bounds connect, read and write and the whole call.
        long requestTimeoutMs = config != null ? config.requestTimeoutMs : 0;
        if (requestTimeoutMs <= 0) {
            requestTimeoutMs = StrategyCenterUtils.getLong("request_timeout", 15000L);
        }

        ConsoleLogger.d("requestTimeoutMs is", requestTimeoutMs);

        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(requestTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(requestTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(requestTimeoutMs, TimeUnit.MILLISECONDS)
                .callTimeout(requestTimeoutMs, TimeUnit.MILLISECONDS)
                .addInterceptor(new DiskCacheInterceptor())
                .eventListenerFactory(new EventListener.Factory() {
                    @Override
                    public EventListener create(Call call) {
                        // A new RequestEventListener is created for each call, so no listener
                        // instance is shared between requests.
                        return new RequestEventListener();
                    }
                })
                .build();
    }

}
