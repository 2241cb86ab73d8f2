/*
 * Maps a conversion-data map onto an InstallInfo for the network parsers: get reads keys as text,
 * mediaSource gives the lowercased source they match on, and toInstallInfo fills the fields.
 */
package peacemaker;

import java.util.Map;

import superconduct.InstallInfo;

/** Reads AppsFlyer's non-organic conversion data into an install record. */
final class ConversionFields {

    private ConversionFields() {}

    /**
     * A missing key and a key mapped to null both give "", so callers test isEmpty rather than
     * null.
     */
    static String get(Map<String, Object> data, String key) {
        Object value = data.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    static String mediaSource(Map<String, Object> data) {
        return get(data, "media_source").toLowerCase();
    }

    static InstallInfo toInstallInfo(Map<String, Object> data, String source) {
        InstallInfo info = new InstallInfo();
        info.setUtmSource(source);
        info.setUtmMedium(get(data, "media_source"));
        info.setUtmCampaign(get(data, "campaign"));
        // af_adset wins; adset is read only when af_adset is empty.
        info.setUtmContent(get(data, "af_adset").isEmpty() ? get(data, "adset") : get(data, "af_adset"));
        info.setChannel(get(data, "af_channel"));
        info.setCpiCost(get(data, "af_cost_value"));
        info.setGaid(get(data, "advertising_id"));
        info.setInfoSource("af");
        StringBuilder flat = new StringBuilder();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // Each entry becomes key=value&, leaving a trailing '&', e.g. "campaign=x&"; a null
            // value prints as "null".
            flat.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        info.setConversionData(flat.toString());
        return info;
    }
}
