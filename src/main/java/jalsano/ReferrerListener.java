/*
 * Callbacks that ReferrerManager fires for attribution results, readiness and completion.
 */
package jalsano;

import superconduct.InstallInfo;

public interface ReferrerListener {

    void onAttribution(boolean isValid, InstallInfo referrerInfo);
    void onReady();
    void onDone();
}
