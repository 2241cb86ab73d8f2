// Stand-in for Bigo Ads' SDK entry (sg.bigo.ads, not served): only the user consent the app gives,
// recorded per consent option.
package sg.bigo.ads;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

public final class BigoAdSdk {

    private static final Map<ConsentOptions, Boolean> CONSENT = new EnumMap<>(ConsentOptions.class);

    private BigoAdSdk() {}

    public static void setUserConsent(Context context, ConsentOptions option, boolean consent) {
        CONSENT.put(option, consent);
    }
}
