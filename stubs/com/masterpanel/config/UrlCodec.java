// Stand-in for the outside "Master Panel" licence layer's URL codec, which can't be had:
// only the member PromoGateActivity calls. The URLs handed to it here are plain, so it hands them back as they are.
package com.masterpanel.config;

public final class UrlCodec {
    private UrlCodec() {}

    public static String decode(String url) {
        return url;
    }
}
