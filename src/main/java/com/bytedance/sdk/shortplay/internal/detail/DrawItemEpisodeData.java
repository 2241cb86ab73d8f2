/*
 * Holds an episode's page in the pager. Item type 1 marks an episode page, as opposed to type 2
 * for an ad.
 */
package com.bytedance.sdk.shortplay.internal.detail;

import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.internal.EpisodePlayData;

/**
 * An episode page of the pager.
 */
public class DrawItemEpisodeData extends DrawItemData {
    public final ShortPlay shortPlay;
    /**
     * Mutable and shared: the fragment fills in its video model, and the page writes its play
     * progress.
     */
    public EpisodePlayData episodePlayData;

    public DrawItemEpisodeData(ShortPlay shortPlay, EpisodeData episodeData) {
        this.shortPlay = shortPlay;
        this.episodePlayData = new EpisodePlayData(episodeData);
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
