/*
 * Pairs an episode's video model with a duration; both are fixed at construction and the class
 * only holds them.
 */
package com.bytedance.sdk.shortplay.internal.player;

import com.ss.ttvideoengine.model.BareVideoModel;

/**
 * An episode's video model with its duration.
 */
public class VideoModelWrapper {
    public final BareVideoModel videoModel;
    public final long duration;

    public VideoModelWrapper(BareVideoModel videoModel, long duration) {
        this.videoModel = videoModel;
        this.duration = duration;
    }
}
