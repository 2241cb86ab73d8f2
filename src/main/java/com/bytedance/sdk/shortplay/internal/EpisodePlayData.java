package com.bytedance.sdk.shortplay.internal;

import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.internal.player.VideoModelWrapper;

/**
 * An episode on the player page: its data, its video model once the play info has arrived, and
 * how far it has played.
 */
public class EpisodePlayData {
    public EpisodeData episodeData;
    public VideoModelWrapper videoModelWrapper;
    public int playProgressInSeconds;
    public DataApi.BehaviorData behaviorData;

    public EpisodePlayData(EpisodeData episodeData) {
        this.episodeData = episodeData;
    }

    public void updateBehaviorData(DataApi.BehaviorData behaviorData) {
        this.behaviorData = behaviorData;
    }
}
