/*
 * Recognises Google Ads conversions, stored under the source "Google Ads ACI".
 */
package peacemaker;

import java.util.Map;

import superconduct.InstallInfo;

/** Conversions from Google's ads. */
public final class GoogleAdsConversionParser {

    private GoogleAdsConversionParser() {}

    public static boolean matches(Map<String, Object> data) {
        // A prefix test on the lowercased source, so googleadwords in any casing at its start
        // matches.
        return ConversionFields.mediaSource(data).startsWith("googleadwords");
    }

    public static InstallInfo parse(Map<String, Object> data) {
        return ConversionFields.toInstallInfo(data, "Google Ads ACI");
    }
}
