// Stand-in for Vungle's privacy settings (com.vungle.ads, not served): the GDPR consent the app
// gives, recorded with its message version.
package com.vungle.ads;

public final class VunglePrivacySettings {

    private static boolean gdprConsent;
    private static String gdprMessageVersion;

    private VunglePrivacySettings() {}

    public static void setGDPRStatus(boolean optIn, String messageVersion) {
        gdprConsent = optIn;
        gdprMessageVersion = messageVersion;
    }
}
