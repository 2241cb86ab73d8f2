// Stand-in for the ad-quality SDK's string hiding (an ad service, not served). It hides nothing
// and decodes nothing: it hands back the text it was given.
package com.ironsource.adqualitysdk.sdk;

public final class StringFog {

    private StringFog() {}

    public static String decrypt(String data, String key) {
        return data;
    }
}
