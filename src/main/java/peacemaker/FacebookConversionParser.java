/*
 * Recognises Facebook conversions and stores them under the source name "Facebook".
 */
package peacemaker;

import java.util.Map;

import superconduct.InstallInfo;

/** Conversions from Facebook's ads. */
public final class FacebookConversionParser {

    private FacebookConversionParser() {}

    public static boolean matches(Map<String, Object> data) {
        // is_fb must read exactly "true"; the media-source test ignores case because mediaSource
        // lowercases it.
        return "true".equals(ConversionFields.get(data, "is_fb")) || ConversionFields.mediaSource(data).contains("facebook");
    }

    public static InstallInfo parse(Map<String, Object> data) {
        return ConversionFields.toInstallInfo(data, "Facebook");
    }
}
