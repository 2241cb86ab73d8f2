package com.bytedance.sdk.shortplay.internal.detail;

import com.bytedance.sdk.shortplay.api.PSSDK;

/**
 * What an episode page tells its player page: the host's listener calls, which the page passes
 * on after acting on them itself (playing the next episode), and what the page knows of the
 * episodes' play info.
 */
public interface ShortPlayDetailPageInnerListener extends PSSDK.ShortPlayDetailPageListener {
    /** True once fetching the episodes' play info has failed. */
    boolean isPlayInfoFailed();
}
