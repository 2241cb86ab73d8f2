/*
 * Recognises TikTok conversions, stored under the source "TikTok".
 */
package peacemaker;

import java.util.Map;

import superconduct.InstallInfo;

/** Conversions from TikTok's ads. */
public final class TikTokConversionParser {

    private TikTokConversionParser() {}

    public static boolean matches(Map<String, Object> data) {
        // Either substring counts in the lowercased source, so "ByteDance" or "tiktok_ads" both
        // match, anywhere in the text.
        String source = ConversionFields.mediaSource(data);
        return source.contains("bytedance") || source.contains("tiktok");
    }

    public static InstallInfo parse(Map<String, Object> data) {
        return ConversionFields.toInstallInfo(data, "TikTok");
    }
}
