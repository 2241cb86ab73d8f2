package peacemaker;

import java.util.Map;

import superconduct.InstallInfo;

/** Any other network: its media source names it, else the source the Play referrer gave. */
public final class DefaultConversionParser {

    private DefaultConversionParser() {}

    public static InstallInfo parse(Map<String, Object> data, String utmSource) {
        String source = ConversionFields.get(data, "media_source");
        if (source.isEmpty()) {
            source = utmSource == null ? "" : utmSource;
        }
        return ConversionFields.toInstallInfo(data, source);
    }
}
