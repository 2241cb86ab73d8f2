package com.bytedance.sdk.shortplay.api;

/**
 * One episode of a {@link ShortPlay}; index is 1-based.
 */
public class EpisodeData {
    public long id;
    public int index;
    public String vid;

    public EpisodeData() {
    }

    public EpisodeData(int index) {
        this.index = index;
    }
}
