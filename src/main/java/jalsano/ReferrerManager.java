/*
 * Collects install attribution from two sources, the Play install referrer and AppsFlyer
 * conversion data, turns each into an InstallInfo, stores the chosen one and tells registered
 * listeners. init starts both lookups. The referrer callback parses the query-style string into
 * static params, and handleConversionData builds a non-organic record with the matching ad-network
 * parser. The two callbacks coordinate through installReferrerState and nonOrganicState, so in the
 * non-organic case applyFallback runs when the later result arrives. applyFallback picks a record,
 * caches and persists it, reports it and posts onAttribution. All state is static and shared by
 * these calls.
 */
package jalsano;

import android.content.Context;
import android.text.TextUtils;

import battleplan.ConfigKeys;
import battleplan.Prefs;

import batumi.InstallEventSender;
import batumi.InstallReporter;
import batumi.ReportSession;

import circumvolute.ReferrerFetcher;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.yolo.networklibrary.common.util.MainHandler;
import com.yolo.networklibrary.common.util.RandomUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import peacemaker.DefaultConversionParser;
import peacemaker.FacebookConversionParser;
import peacemaker.GoogleAdsConversionParser;
import peacemaker.TikTokConversionParser;

import superconduct.InstallInfo;
import superconduct.InstallSummary;

import trifacial.SourceChecker;

public class ReferrerManager {
    /**
     * Key/value pairs parsed from referrer strings; nothing in this class removes entries, so they
     * accumulate across parseReferrer calls and a later value for the same key overwrites an
     * earlier one.
     */
    private static final Map<String, String> referrerParams = new HashMap<>();
    /**
     * Last fetched referrer with "&info_source=gp" appended, e.g. "utm_source=abc&info_source=gp";
     * copied into each record's referrer data.
     */
    private static String referrerString = "";
    public static String overrideReferrer = "";
    /**
     * Only consulted when the fetch returns non-null details; a null result keeps the empty
     * referrer whatever this flag says.
     */
    public static boolean useOverrideReferrer = false;
    /**
     * Guards init against running twice; applyFallback and the end of init reset it, so a later
     * init call starts both lookups again.
     */
    private static boolean installStarted;
    public static String appsFlyerUid = "";
    /**
     * Starts at 0 and is set to 2 whenever the referrer lookup ends, in any way. It is set to 1
     * when the referrer callback itself calls applyFallback, which stops handleConversionData from
     * calling it again for a non-organic result.
     */
    private static int installReferrerState;
    /**
     * Set to 2 on entry to handleConversionData and to 1 when that method triggers applyFallback
     * for a non-organic result; the referrer callback seeing 2 knows conversion data is in and
     * runs applyFallback itself.
     */
    private static int nonOrganicState;
    /**
     * Record built from the Play referrer; set on every referrer callback, even when the fetch
     * returns null.
     */
    private static InstallInfo installInfo;
    /**
     * Record built from non-organic conversion data; reset to null when the status is anything
     * else.
     */
    private static InstallInfo nonOrganicInfo;
    private static Context appContext;
    private static final List<ReferrerListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Labels returned by inferSource when a referrer has no utm_source or pid.
     */
    private static String afValueNull = "Af value null";
    private static String facebookSource = "Facebook";
    private static String googleAdsSource = "Google Ads ACI";
    /**
     * In-memory utm source, filled by saveUtm or loaded once from prefs by getUtmSource.
     */
    private static String utmSource;
    private static String utmMedium;
    /**
     * In-memory copy of the stored record; cachedLoaded makes getCachedInstallInfo read prefs at
     * most once while it has no utm source.
     */
    private static InstallInfo cachedInstallInfo;
    private static boolean cachedLoaded = false;
    private static boolean utmSourceLoaded = false;
    private static String tiktokSource = "TikTok";
    private static String molocoSource = "Moloco";


    /**
     * The context is stored before the guard, so a repeated call still replaces the one later
     * callbacks use.
     */
    public static void init(Context context, String appKey) {
        appContext = context;
        if (installStarted) {
            return;
        }

        installStarted = true;
        ReportSession.start();

        // Any exception from either client setup is caught and ignored, and execution still
        // reaches the stored-copy check below.
        try {
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();

            referrerClient.startConnection(new InstallReferrerStateListener() {

                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:

                            ReferrerFetcher fetcher = new ReferrerFetcher(appContext);

                            fetcher.setCallback((details) -> {
                                String referrer = "";
                                // A null result still goes through parsing below with an empty
                                // referrer, giving a blank record whose referrer data is the
                                // previous referrerString.
                                if (details == null) {
                                    installReferrerState = 2;
                                } else {
                                    referrer = details.getInstallReferrer();

                                    // An override replaces the fetched referrer; either one gets
                                    // the info_source suffix once.
                                    if (useOverrideReferrer) {
                                        referrer = overrideReferrer;
                                    }

                                    // Only the stored string carries the suffix; parseReferrer
                                    // gets the plain referrer, so this info_source never reaches
                                    // the params.
                                    setReferrerString(referrer + "&info_source=" + "gp");
                                }

                                installInfo = parseReferrer(referrer);
                                installInfo.setReferrerData(getReferrerString());
                                installInfo.setInfoSource("gp");

                                // Only a non-empty source, taken from utm_source, pid or
                                // inferSource, is saved and announces onReady.
                                if (!TextUtils.isEmpty(installInfo.getUtmSource())) {
                                    saveUtm(installInfo.getUtmSource(), installInfo.getUtmMedium());
                                    notifyReady();
                                }

                                installReferrerState = 2;

                                // applyFallback runs here if the referrer contains "yoadx" or
                                // conversion data has already arrived; otherwise
                                // handleConversionData runs it later, seeing state 2.
                                if (!isYoadx(referrer) && (nonOrganicState != 2)) {
                                    installReferrerState = 2;
                                } else {
                                    installReferrerState = 1;
                                    applyFallback(context);
                                }

                                // The connection is closed after the callback has finished; a
                                // failure to close is printed and ignored.
                                try {
                                    referrerClient.endConnection();
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });
                            fetcher.fetch(referrerClient);

                            break;

                        // With no referrer, state 2 lets a later non-organic conversion result go
                        // straight to applyFallback.
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:

                            installReferrerState = 2;
                            break;

                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:

                            installReferrerState = 2;
                            break;

                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // A dropped connection counts as finished, the same as an unsupported or
                    // unavailable service.
                    installReferrerState = 2;
                }
            });

            AppsFlyerLib.getInstance().setDebugLog(false);
            // Successful conversion data goes to handleConversionData and a failure to
            // onAttributionFailure; the other two callbacks are ignored.
            AppsFlyerLib.getInstance().init(appKey, new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> data) {
                    handleConversionData(data);
                }

                @Override
                public void onConversionDataFail(String error) {
                    ReferrerManager.onAttributionFailure();
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> data) {
                }

                @Override
                public void onAttributionFailure(String error) {
                }
            }, context);
            AppsFlyerLib.getInstance().start(context);
            // Read right after start, so it holds whatever the library returns at that point.
            appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        } catch (Throwable e) {
        }


        // When a record was stored by an earlier run, it is re-persisted, reported and announced
        // straight away, without waiting for either lookup.
        if (!Prefs.getBoolean(ConfigKeys.ATTRIBUTION_DISABLED, false)) {
            InstallInfo cipherCopy = readInstallInfo();
            if (cipherCopy != null) {
                installStarted = false;
                persistInstallData(readInstallInfo());
                applyInstallInfo(context, cipherCopy);
                ReferrerManager.notifyAttribution(ReferrerManager.isSourceValid(), cipherCopy);
            }
        } else {
            installStarted = false;
            // With attribution disabled, only the summary of any stored record is rewritten; a
            // missing record makes persistInstallData return at once.
            persistInstallData(readInstallInfo());
        }
    }

    /**
     * A listener added after a notify call does not receive that earlier event.
     */
    public static void addListener(ReferrerListener listener) {
        listeners.add(listener);
    }

    public static void notifyDone() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }

        // Iterates a copy, so listeners added during a callback are not called in this pass; null
        // entries are skipped.
        for (ReferrerListener listener : new CopyOnWriteArrayList<>(listeners)) {
            if (listener != null) {
                listener.onDone();
            }
        }
    }

    public static void notifyReady() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }

        for (ReferrerListener listener : new CopyOnWriteArrayList<>(listeners)) {
            if (listener != null) {
                listener.onReady();
            }
        }
    }

    /**
     * Keeps the values in memory and in prefs, so getUtmSource can recover the source in a later
     * process.
     */
    public static void saveUtm(String utmSource, String utmMedium) {
        ReferrerManager.utmSource = utmSource;
        ReferrerManager.utmMedium = utmMedium;
        Prefs.putString("file_key_install_gp_referrer_utm_source", utmSource, null);
        Prefs.putString("file_key_install_gp_referrer_utm_medium", utmMedium, null);
    }

    /**
     * Checks run in order and the first match wins: no params gives "", a gclid param gives Google
     * Ads, af_tranid or "not%20set" gives the null marker. Then substrings are checked, e.g.
     * "facebook" gives Facebook. "google-play" gives "", and anything else gives the null marker.
     */
    private static String inferSource(String referrer) {
        if(referrerParams.isEmpty()) {
            return "";
        }

        if (referrerParams.containsKey("gclid")) {
            return googleAdsSource;
        }

        if (referrerParams.containsKey("af_tranid") || referrerParams.containsKey("not%20set")) {
            return afValueNull;
        }

        if (referrer.contains("facebook")) {
            return facebookSource;
        }

        if (referrer.contains("bytedance") || referrer.contains("tiktok") || referrer.contains("tiktokglobal")) {
            return tiktokSource;
        }

        if (referrer.contains("moloco")) {
            return molocoSource;
        }

        if (referrer.contains("google-play")) {
            return "";
        }

        return afValueNull;
    }

    /**
     * Returns "" for an empty key, a missing key or an empty stored value, so callers never
     * receive null from the params.
     */
    private static String getParam(String key) {
        if (referrerParams == null) {
            return "";
        }

        if (TextUtils.isEmpty(key)) {
            return "";
        }

        String out = "";
        if (referrerParams.containsKey(key)) {
            out = referrerParams.get(key);
        }

        if (TextUtils.isEmpty(out)) {
            return "";
        }

        return out;
    }

    /**
     * For example, "utm_source=abc&utm_medium=cpc&x" puts utm_source and utm_medium into the
     * params and skips "x". The result has utm source "abc", medium "cpc" and the other fields "".
     */
    private static InstallInfo parseReferrer(String referrer) {
        InstallInfo info = new InstallInfo();
        if (TextUtils.isEmpty(referrer)) {
            return info;
        }


        for (String elem : referrer.split("&")){
            if (TextUtils.isEmpty(elem)) {
                continue;
            }
            String[] keyValuePair = elem.split("=");
            // Pieces without exactly one "=", like "a=b=c" or "flag", are skipped.
            if (keyValuePair.length != 2) {
                continue;
            }


            String key = keyValuePair[0];
            String value = keyValuePair[1];
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            referrerParams.put(key, value);
        }

        info.setChannel(getParam("cnl"));

        // Source falls back from utm_source to pid to inferSource, e.g. "pid=net1" gives "net1".
        String utmSource = getParam("utm_source");
        if (TextUtils.isEmpty(utmSource)) {
            utmSource = getParam("pid");
        }

        if (TextUtils.isEmpty(utmSource)) {
            utmSource = inferSource(referrer);
        }

        info.setUtmSource(utmSource);
        info.setUtmCampaign(getParam("utm_campaign"));
        info.setUtmMedium(getParam("utm_medium"));
        info.setUtmContent(getParam("utm_content"));
        info.setInfoSource(getParam("info_source"));
        info.setCpiCost(getParam("cpi_cost"));
        info.setRawReferrer(referrer);
        return info;
    }

    /**
     * Chooses a record, stores it unless one is already cached, persists a summary, reports it and
     * announces it after a short delay. installStarted is reset first, even when attribution is
     * disabled.
     */
    private static void applyFallback(Context context) {

        installStarted = false;

        if (Prefs.getBoolean(ConfigKeys.ATTRIBUTION_DISABLED, false)) {
            return;
        }

        InstallInfo chosen;
        // A yoadx referrer record outranks conversion data; otherwise the non-organic record wins
        // and the referrer record is the last choice.
        if (installInfo != null && isYoadx(installInfo.getReferrerData())) {
            chosen = installInfo;
        } else {
            chosen = nonOrganicInfo != null ? nonOrganicInfo : installInfo;
        }

        if (chosen == null) {
            return;
        }

        final InstallInfo snapshot = chosen;
        InstallInfo cipherCopy = readInstallInfo();
        // The full record is cached only when none is stored or the stored one has no info source.
        if (cipherCopy == null || TextUtils.isEmpty(cipherCopy.getInfoSource())) {
            cacheInstallInfo(chosen);
        }

        persistInstallData(chosen);
        applyInstallInfo(context, chosen);


        // The listener call is posted to the main handler after a random 200 to 500 ms delay,
        // using the record chosen above.
        MainHandler.get().postDelayed(new Runnable() {
            @Override
            public void run() {
                ReferrerManager.notifyAttribution(ReferrerManager.isSourceValid(), snapshot);
            }
        }, RandomUtils.nextLong(200L, 500L));
    }

    /**
     * Marks the referrer record as failed on the AppsFlyer side, e.g. info source "gp" becomes
     * "gp_af", then runs the same fallback.
     */
    public static void onAttributionFailure() {

        if (installInfo != null) {
            installInfo.setInfoSource(installInfo.getInfoSource() + "_af");
            installInfo.setConversionData("onAttributionFailure= limit count");
            installInfo.setReferrerData(referrerString);
        }

        applyFallback(appContext);
    }

    public static void handleConversionData(final Map<String, Object> conversionDataMap) {
        // Falls back to the application from Utils when init has not stored a context.
        Context context = appContext;
        if (context == null) {
            context = Utils.getApp();
        }

        nonOrganicState = 2;
        if (conversionDataMap == null) {
            applyFallback(context);
            return;
        }

        String status = "";

        if (conversionDataMap.get("af_status") != null) {
            status = (String)conversionDataMap.get("af_status");
        }

        // Parsers are tried in order, Facebook, Google Ads, then TikTok, and the default parser
        // gets the current in-memory utm source.
        if (Objects.equals(status, "Non-organic")) {
            if (FacebookConversionParser.matches(conversionDataMap)) {
                nonOrganicInfo = FacebookConversionParser.parse(conversionDataMap);
            } else if (GoogleAdsConversionParser.matches(conversionDataMap)) {
                nonOrganicInfo = GoogleAdsConversionParser.parse(conversionDataMap);
            } else if (TikTokConversionParser.matches(conversionDataMap)) {
                nonOrganicInfo = TikTokConversionParser.parse(conversionDataMap);
            } else {
                nonOrganicInfo = DefaultConversionParser.parse(conversionDataMap, utmSource);
            }

            nonOrganicInfo.setReferrerData(referrerString);

            // The referrer lookup is finished, so this result is the later one and triggers the
            // fallback here.
            if (installReferrerState == 2) {
                nonOrganicState = 1;
                applyFallback(appContext);
            }
        } else {
            nonOrganicInfo = null;

            StringBuilder builder = new StringBuilder();
            // Flattens the map into "key=value&" pairs in its iteration order, e.g.
            // {af_status=Organic} gives "af_status=Organic&".
            for (Map.Entry<String, Object> entry : conversionDataMap.entrySet()) {
                builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }

            String value = builder.toString();

            if (installInfo != null) {
                if (TextUtils.isEmpty(installInfo.getUtmSource())) {
                    // Only an empty source is replaced, with the status text itself, e.g.
                    // "Organic".
                    installInfo.setUtmSource((String)conversionDataMap.get("af_status"));
                }
                installInfo.setInfoSource(installInfo.getInfoSource() + "_af");
                installInfo.setConversionData(value);
                installInfo.setReferrerData(referrerString);
            }
            applyFallback(context);
        }
    }

    static String getReferrerString() {
        return referrerString;
    }

    static String setReferrerString(String referrerString) {
        ReferrerManager.referrerString = referrerString;
        return referrerString;
    }

    /**
     * The cached record's utm source takes precedence; otherwise the in-memory value, loaded from
     * prefs when empty, is checked.
     */
    public static boolean isSourceValid() {

        if (getCachedInstallInfo() != null && !TextUtils.isEmpty(getCachedInstallInfo().getUtmSource())) {
            return SourceChecker.INSTANCE.isValid(getCachedInstallInfo().getUtmSource());
        }

        if (TextUtils.isEmpty(utmSource)) {
            utmSource = getUtmSource();
        }

        return SourceChecker.INSTANCE.isValid(utmSource);
    }

    /**
     * Case-sensitive substring test; an empty or null referrer is never a match.
     */
    private static boolean isYoadx(String referrer) {
        if (TextUtils.isEmpty(referrer)) {
            return false;
        } else {
            if (referrer.contains("yoadx")) {
                return true;
            }
            return false;
        }
    }

    public static void notifyAttribution(boolean isValid, InstallInfo referrerInfo) {

        if (listeners == null || listeners.size() == 0) {
            return;
        }

        for (ReferrerListener listener : new CopyOnWriteArrayList<>(listeners)) {
            if (listener != null) {
                listener.onAttribution(isValid, referrerInfo);
            }
        }
    }

    /**
     * Prefs are read at most once per process; after that an empty result stays empty until
     * saveUtm sets a value.
     */
    public static String getUtmSource() {

        if (!TextUtils.isEmpty(utmSource)) {
            return utmSource;
        }

        if (!utmSourceLoaded) {
            utmSourceLoaded = true;
            utmSource = Prefs.getString("file_key_install_gp_referrer_utm_source", "");
        }
        return utmSource;
    }

    public static void reportInstallInfo(Context context, InstallInfo referrerInfo) {
        // Both senders are skipped when reporting is disabled in prefs.
        if (!Prefs.getBoolean(ConfigKeys.REPORT_DISABLED, false)) {
            InstallReporter.report(context, referrerInfo);
            InstallEventSender.send(context, referrerInfo);
        }
    }

    /**
     * An in-memory record without a utm source is replaced by the stored one on the first call
     * only.
     */
    public static InstallInfo getCachedInstallInfo() {
        if (cachedInstallInfo != null && !TextUtils.isEmpty(cachedInstallInfo.getUtmSource())) {
            return cachedInstallInfo;
        }

        if (!cachedLoaded) {
            cachedLoaded = true;
            cachedInstallInfo = readInstallInfo();
        }

        return cachedInstallInfo;
    }

    /**
     * Writes a summary with only the utm, channel, id, cost, raw referrer and conversion fields
     * under its own key; info source and referrer data are left out.
     */
    public static void persistInstallData(InstallInfo info){

        if (info == null) {
            return;
        }
        InstallSummary simple = new InstallSummary();
        simple.setUtmSource(info.getUtmSource());
        simple.setUtmCampaign(info.getUtmCampaign());
        simple.setUtmContent(info.getUtmContent());
        simple.setChannel(info.getChannel());
        simple.setUtmMedium(info.getUtmMedium());
        simple.setOaid(info.getOaid());
        simple.setGaid(info.getGaid());
        simple.setCpiCost(info.getCpiCost());
        simple.setRawReferrer(info.getRawReferrer());
        simple.setConversionData(info.getConversionData());

        String simpleJson = new Gson().toJson(simple);
        Prefs.putObject("file_key_install_info_for_yoadx_cipher_copy", simpleJson, true);
    }

    /**
     * Replaces the in-memory copy and writes the full record under the key that readInstallInfo
     * reads.
     */
    public static void cacheInstallInfo(InstallInfo referrerInfo) {
        cachedInstallInfo = referrerInfo;
        Prefs.putObject("file_key_install_info_cipher_copy", referrerInfo, true);
    }

    public static InstallInfo readInstallInfo() {
        return Prefs.getObject("file_key_install_info_cipher_copy", null, InstallInfo.class);
    }

    /**
     * A null record is ignored; otherwise reporting goes through reportInstallInfo and its
     * disabled check.
     */
    private static void applyInstallInfo(Context context, InstallInfo info) {
        if (info == null) {
            return;
        }
        reportInstallInfo(context, info);
    }

    public static String getAppsFlyerUid() {
        return appsFlyerUid;
    }
}
