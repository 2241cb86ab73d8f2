// Stand-in for TTSDK's licence manager (com.pandora.ttlicense2, closed, not obtainable): only the
// Callback it reports through. There is no licence here and none is made: Env.init always reports
// the licence as failing to load (onLicenseLoadError); no other callback is ever called.
package com.pandora.ttlicense2;

public class LicenseManager {
    private LicenseManager() {}

    public interface Callback {
        void onLicenseLoadSuccess(String licenseUri, String licenseId);

        /** retryable: whether trying again could help; always false here. */
        void onLicenseLoadError(String licenseUri, Exception e, boolean retryable);

        void onLicenseLoadRetry(String licenseUri);

        void onLicenseUpdateSuccess(String licenseUri, String licenseId);

        void onLicenseUpdateError(String licenseUri, Exception e, boolean retryable);

        void onLicenseUpdateRetry(String licenseUri);
    }
}
